/*
 * Holds one stream's description. Except for "name", the keys are matched capitalized, and "Sample
 * rate" contains a space. Unknown keys leave all fields untouched.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class StatusCategoryItem implements Processable {
	public String name,
				  type,
				  codec,
                  channels,
                  samplerate,
                  bitrate;
	@Override
	public void process(String key, String val) {
		if("name".equals(key))
			name = val;
		else if("Type".equals(key))
			type = val;
		else if("Codec".equals(key))
			codec = val;
		else if("Channels".equals(key))
			channels = val;
		else if("Sample rate".equals(key))
			samplerate = val;
		else if("Bitrate".equals(key))
			bitrate = val;
	}
}
