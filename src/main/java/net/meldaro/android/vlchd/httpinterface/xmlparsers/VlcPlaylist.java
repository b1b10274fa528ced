/*
 * Parses a playlist document into PlaylistItem objects, one per element named "leaf", while the
 * base parser routes attributes and text to the newest item; main parses a document from a local
 * HTTP address and prints each item's name.
 */
package net.meldaro.android.vlchd.httpinterface.xmlparsers;

import java.util.Iterator;

import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;

public class VlcPlaylist extends AbstractXmlParser<PlaylistItem> {

	public static void main(String[] args) throws Exception {
		VlcPlaylist fp = new VlcPlaylist();
		fp.parse("http://localhost:8008/requests/playlist.xml");
		for(Iterator<PlaylistItem> it = fp.getListItems().iterator();it.hasNext();){
			PlaylistItem pi = it.next();
			System.out.println(pi.name);
		}
	}

	public VlcPlaylist() {
		super(PlaylistItem.class);
	}

	@Override
	protected boolean filterElement(String element) {		
		return "leaf".equals(element);
	}


}
