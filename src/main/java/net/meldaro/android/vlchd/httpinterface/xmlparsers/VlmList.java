package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.util.Iterator;

import net.meldaro.android.vlchd.httpinterface.xmlentities.VlmItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VlmList extends AbstractXmlParser<VlmItem> {

	public VlmList() {
		super(VlmItem.class);
	}
	
	@Override
	protected boolean filterElement(String element) {
		// Each <instance> tag starts a new VlmItem.
		return "instance".equals(element);
	}
	
	/** Name of the broadcast whose instances are being parsed. */
	private String broadcast;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("broadcast".equals(qName))
			broadcast = attributes.getValue("name");
		super.startElement(uri, localName, qName, attributes);
		if (filterElement(qName))
			listItems.getLast().broadcast = broadcast;
	}

	public VlmItem get(String name) {
		Iterator<VlmItem> iterator = this.iterator();
		// Returns the first instance of the named broadcast from the last parse, or null when
		// there is none or nothing has been parsed.
		while (iterator.hasNext()) {
			VlmItem item = iterator.next();
			if (name.equals(item.broadcast))
				return item;
		}
		return null;
	}

}
