/*
 * Holds top-level player status values as raw strings, one field per key, set through process.
 * Nothing is parsed here, so values such as time and length stay text until a caller converts
 * them.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class StatusRoot implements Processable{
	public String volume, 
				  length, 
				  time, 
				  state, 
				  position;    
	public String fullscreen,			
                  random, 
				  loop,
                  repeat;
	
	@Override
	public void process(String k, String v) {
		if("volume".equals(k))
			volume = v;
		else if("length".equals(k))
			length = v;
		else if("time".equals(k))
			time = v;
		else if("state".equals(k))
			state = v;
		else if("position".equals(k))
			position = v;
		else if("fullscreen".equals(k))
			fullscreen = v;
		else if("random".equals(k))
			random = v;
		else if("loop".equals(k))
			loop = v;
        else if("repeat".equals(k))
            repeat = v;
	}

}
