/*
 * Parses a directory listing: each element named "element" becomes a FileInfo, which the base
 * parser fills from that element's attributes and text.
 */
package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.util.Iterator;

import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;

public class VlcFileList extends AbstractXmlParser<FileInfo> {
	
	public static void main(String[] args) throws Exception {
		VlcFileList fp = new VlcFileList();
		fp.parse("http://localhost:8008/requests/browse.xml?dir=D:\\");
		for(Iterator<FileInfo> it = fp.getListItems().iterator();it.hasNext();){
			FileInfo pi = it.next();
			System.out.println(pi.name);
		}
	}
	
	public VlcFileList() {
		super(FileInfo.class);
	}
		
	/**
	 * Appends to the list from the last parse; before any parse the list is null and this throws.
	 */
	public void add(FileInfo fi) {
		listItems.add(fi);
	}
	
	@Override
	protected boolean filterElement(String element) {
		return "element".equals(element);
	}

}
