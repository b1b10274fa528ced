package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class VlmItem implements Processable {
	public String state,
				  position,
				  time,
				  length;
	/** The name of the broadcast this instance plays, set by VlmList. */
	public String broadcast;

	/**
	 * Unknown keys are ignored, and values stay unparsed strings.
	 */
	@Override
	public void process(String k, String v) {
		if("state".equals(k))
			state = v;
		else if("position".equals(k))
			position = v;
		else if("time".equals(k))
			time = v;
		else if("length".equals(k))
			length = v;
	}	
}
