/*
 * Parses a status document in which category elements become StatusCategoryItem entries and all
 * other text values are fed to three shared objects: root, meta and stats. Info elements are keyed
 * by their attribute value. startElement records that value in currentInfo, and the element's text
 * is then processed under that key on the newest category.
 */
package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.meldaro.android.vlchd.httpinterface.xmlentities.StatusCategoryItem;
import net.meldaro.android.vlchd.httpinterface.xmlentities.StatusMeta;
import net.meldaro.android.vlchd.httpinterface.xmlentities.StatusRoot;
import net.meldaro.android.vlchd.httpinterface.xmlentities.StatusStats;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VlcStatus extends AbstractXmlParser<StatusCategoryItem> {

	public static void main(String[] args) throws Exception {
		VlcStatus sp = new VlcStatus();
		sp.parse("http://localhost:8008/requests/status.xml");
		for(Iterator<StatusCategoryItem> it = sp.getListItems().iterator();it.hasNext();){
			StatusCategoryItem ci = it.next();
			System.out.println(ci.name);
		}
		System.out.println(sp.meta.title);
	}
	
	public StatusRoot root = new StatusRoot();
	public StatusMeta meta = new StatusMeta();
	public StatusStats stats = new StatusStats();
	
	public VlcStatus() {
		super(StatusCategoryItem.class);
	}
		
	@Override
	protected boolean filterElement(String element) {
		return "category".equals(element);
	}

	/**
	 * Value of the last attribute of the current info element; reset to null on any other element.
	 */
	protected String currentInfo;
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Info is not a list member, so super.startElement skipped its attributes and they are
		// visited here only.
		if("info".equals(currentElement)){
			visitAttributes(attributes);
		}
		else currentInfo = null;
	}
	
	@Override
	protected void attribute(String key, String value) {
		currentInfo = value;
		// Only a category's name attribute reaches the item, processed with that name as both key
		// and value; other attributes merely update currentInfo.
		if("category".equals(currentElement)&&
			"name".equals(key)){
			if(listItems.size()>0){
				StatusCategoryItem processable = listItems.getLast();
				processable.process(currentInfo, value);
			}
		}
	}
	
	protected void handlePair(String key, String val) {
		Logger.getLogger(AbstractXmlParser.class.getName()).log(Level.FINE, key+" = "+val);
		// Example: an info element with name attribute Codec and text h264 calls process("Codec",
		// "h264") on the last category.
		if("info".equals(key)){
			if(listItems.size()>0){
				StatusCategoryItem processable = listItems.getLast();
				processable.process(currentInfo, val);
			}
		}
		else{
			// Every other text value is offered to all three objects, and each picks the keys it
			// handles.
			root.process(key, val);
			meta.process(key, val);
			stats.process(key, val);
		}
	}

}
