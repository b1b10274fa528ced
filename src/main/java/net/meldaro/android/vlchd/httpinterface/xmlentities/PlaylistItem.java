/*
 * Playlist entry that also carries the StatusMeta metadata fields. process hands each pair to the
 * parent first and then checks it against its own keys. getFilename and getPath split the uri at
 * its last slash or backslash.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;

/**
* Entity for playlist items
*/
public class PlaylistItem extends StatusMeta {
	private static final String UNKNOWN_FILE = "UNKNOWN";
	public String id;
	public String name;
	public String uri;
	public String duration;
	public String current;
	public String ro;
	
	@Override
	public void process(String key, String val) {
        super.process(key, val);
		if("id".equals(key))
			id = val;
		else if("name".equals(key))
			name = val;
		else if("uri".equals(key))
			uri = val;
		else if("duration".equals(key))
			duration = val;
		else if("current".equals(key))
			current = val;
		else if("ro".equals(key))
			ro = val;
	}

	@Override
	public String toString() {
		return HttpInterface.decode(getFilename());
	}

	public String getFilename() {
		String s = UNKNOWN_FILE;
        if(uri != null)
        {
            String path = uri.replaceAll("[^/\\\\]*$", "");
            s = uri.replace(path, "");
        }
		return s;
	}

    public String getPath()
    {
        return uri != null ? uri.replaceAll("^file:///", "").replaceAll("[^/\\\\]*$", "") : UNKNOWN_FILE;
    }
}
