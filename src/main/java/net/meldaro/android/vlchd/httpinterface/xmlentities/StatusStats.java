/*
 * Collects playback and streaming counters as unparsed strings, matched case-sensitively, each
 * under the key of the same name.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class StatusStats implements Processable {
    public String readbytes,
                  inputbitrate,
                  demuxreadbytes,
                  demuxbitrate,
                  decodedvideo,
                  displayedpictures,
                  lostpictures,
                  decodedaudio,
                  playedabuffers,
                  lostabuffers,
                  sentpackets,
                  sentbytes,
                  sendbitrate;
	@Override
	public void process(String key, String val) {
		// Fields are only assigned when their key arrives. If one instance is reused, counters
		// missing from a later batch keep their earlier values, and a null value passed in clears
		// its field.
		if("readbytes".equals(key))
            readbytes = val;
		else if("inputbitrate".equals(key))
			inputbitrate = val;
		else if("demuxreadbytes".equals(key))
			demuxreadbytes = val;
		else if("demuxbitrate".equals(key))
			demuxbitrate = val;
		else if("decodedvideo".equals(key))
			decodedvideo = val;
        else if("displayedpictures".equals(key))
            displayedpictures = val;
        else if("lostpictures".equals(key))
            lostpictures = val;
        else if("decodedaudio".equals(key))
            decodedaudio = val;
        else if("playedabuffers".equals(key))
            playedabuffers = val;
        else if("lostabuffers".equals(key))
            lostabuffers = val;
        else if("sentpackets".equals(key))
            sentpackets = val;
        else if("sentbytes".equals(key))
            sentbytes = val;
        else if("sendbitrate".equals(key))
            sendbitrate = val;
	}
}
