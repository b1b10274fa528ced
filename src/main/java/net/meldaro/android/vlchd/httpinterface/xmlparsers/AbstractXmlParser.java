/*
 * Turns an XML document into a list of one Processable type by acting as its own SAX content
 * handler. A parse call hands this object to an XML reader. startDocument then creates a fresh
 * list, and startElement appends a new item for each element that the subclass's filterElement
 * accepts. That element's attributes, and any trimmed text, are passed as key-value pairs to the
 * last item added. The list and the current element name live in fields, so one instance serves
 * one parse at a time, and each parse replaces the previous result.
 */
package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.meldaro.android.vlchd.httpinterface.xmlentities.Processable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class AbstractXmlParser<T extends Processable> extends DefaultHandler2 implements Iterable<T> {

	/**
	 * createItem instantiates this reflectively, so it needs an accessible no-argument
	 * constructor.
	 */
	private Class<T> type;
	private static final String xmlParserClassName = "org.xmlpull.v1.sax2.Driver";
	
	/**
	 * Null until the first parse starts; startDocument replaces it, so the items from an earlier
	 * parse are dropped.
	 */
	protected LinkedList<T> listItems;
	/**
	 * Name of the most recently opened element; it is not cleared when the element ends, so text
	 * after a closing tag is still attributed to it.
	 */
	protected String currentElement;

	public AbstractXmlParser(Class<T> type) {
		this.type = type;
	}
	
	// generates a new element for the list
	protected T createItem() {
		T t = null;
		try {
			t = type.newInstance();
		} catch (Exception e) {
			// ignore
		}
		return t;
	}
	
	// decides if the element is a member of the list
	protected abstract boolean filterElement(String element);
	
	public void parse(InputStream inputStream) throws SAXException, IOException
	{
		XMLReader reader = XMLReaderFactory.createXMLReader(xmlParserClassName);
		reader.setContentHandler(this);
		reader.parse(new InputSource(inputStream));
	}
	
	public void parse(String uri) throws SAXException, IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader(xmlParserClassName);
		reader.setContentHandler(this);
		reader.parse(uri);
	}
	
	public LinkedList<T> getListItems() {
		return listItems;
	}

	public void startDocument() throws SAXException {
		listItems = new LinkedList<T>();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = qName;
		Logger.getLogger(AbstractXmlParser.class.getName()).log(Level.FINER, "Entering "+currentElement);
		if(filterElement(currentElement))
		{
			Logger.getLogger(AbstractXmlParser.class.getName()).log(Level.FINE, "Creating "+qName);
			// The item is added before its attributes are visited so that handlePair finds it as
			// the last entry.
			listItems.add(createItem());
			visitAttributes(attributes);
		}
	}
	
	protected void visitAttributes(Attributes attributes) {
		for(int i=0;i<attributes.getLength();i++){
			String attName = attributes.getQName(i);
			String attVal = attributes.getValue(i);
			attribute(attName, attVal);
		}
	}
	
	protected void attribute(String key, String value) {
		handlePair(key, value);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		Logger.getLogger(AbstractXmlParser.class.getName()).log(Level.FINER, "Characters of "+currentElement);
		if(currentElement!=null)
		{
			String chars = new String(ch, start, length);				
			// Surrounding whitespace is stripped, so indentation between tags becomes an empty
			// string and is skipped below.
			chars = chars.replaceAll("^\\s*", "");
			chars = chars.replaceAll("\\s*$", "");
			if(chars.length()>0)
			{
				handlePair(currentElement, chars);
			}
		}
	}
	
	protected void handlePair(String key, String val) {
		Logger.getLogger(AbstractXmlParser.class.getName()).log(Level.FINE, key+" = "+val);
		// Pairs met before the first accepted element have no item to go to and are discarded.
		if(listItems.size()>0)
		{
			T processable = listItems.getLast();
			processable.process(key, val);
		}
	}
	
	public Iterator<T> iterator() {
 		// Before any parse the list is null, so an empty iterator is returned instead.
 		return listItems!=null ? listItems.iterator() : new Iterator<T>(){
			public boolean hasNext() {
				return false;
			}
			public T next() {
				return null;
			}
			public void remove() {
			}};
	}

}
