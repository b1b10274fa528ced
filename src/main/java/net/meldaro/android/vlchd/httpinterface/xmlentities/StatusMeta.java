/*
 * Collects track metadata as strings from key/value pairs, with each known key overwriting its
 * field. Unknown keys are ignored, which lets PlaylistItem pass every pair here first and then
 * handle its own keys. Each field name matches its key exactly, including the snake-case ones such
 * as now_playing and art_url.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class StatusMeta implements Processable {
	public String title, 
				  artist, 
				  genre, 
				  copyright, 
				  album, 
				  track, 
				  description,
				  rating,
				  date,
                  url,
                  language,
                  now_playing,
                  publisher,
                  encoded_by,
                  art_url,
                  track_id;
	@Override
	public void process(String key, String val) {
		// The else-if chain is matched case-sensitively, so a key sets at most one field and a key
		// in different case sets none. A key that never arrives leaves its field null, so callers
		// must handle missing metadata.
		if("title".equals(key))
			title = val;
		else if("artist".equals(key))
			artist = val;
		else if("genre".equals(key))
			genre = val;
		else if("copyright".equals(key))
			copyright = val;
		else if("album".equals(key))
			album = val;
		else if("track".equals(key))
			track = val;
        else if("description".equals(key))
            description = val;
        else if("rating".equals(key))
            rating = val;
        else if("date".equals(key))
            date = val;
        else if("url".equals(key))
            url = val;
        else if("language".equals(key))
            language = val;
        else if("now_playing".equals(key))
            now_playing = val;
        else if("publisher".equals(key))
            publisher = val;
        else if("encoded_by".equals(key))
            encoded_by = val;
        else if("art_url".equals(key))
            art_url = val;
        else if("track_id".equals(key))
            track_id = val;
	}

}
