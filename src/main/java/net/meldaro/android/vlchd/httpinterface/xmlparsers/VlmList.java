package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.util.Iterator;

import net.meldaro.android.vlchd.httpinterface.xmlentities.VlmItem;

public class VlmList extends AbstractXmlParser<VlmItem> {

	public VlmList() {
		super(VlmItem.class);
	}
	
	@Override
	protected boolean filterElement(String element) {
		// Each <instance> tag starts a new VlmItem.
		return "instance".equals(element);
	}
	
	public VlmItem get(String name) {
		Iterator<VlmItem> iterator = this.iterator();
		// Returns the first instance from the last parse, or null when there is none or nothing
		// has been parsed.
		return iterator.hasNext() ? iterator.next() : null;
	}

}
