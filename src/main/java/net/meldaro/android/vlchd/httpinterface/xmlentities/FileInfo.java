/*
 * Collects the attributes of one file-listing entry as strings, filled one key/value pair at a
 * time through process. Snake-case keys such as "creation_time" map onto camel-case fields,
 * unknown keys are ignored, and toString returns just the name.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public class FileInfo implements Processable {
	public String name;
	public String path;
	public String type;
	public String extension;
	public String size;
	public String date;
	public String creationTime;
	public String modificationTime;
	public String accessTime;
	
	@Override
	public void process(String key, String val) {
		// A repeated key overwrites the earlier value. Keys not sent leave their fields null.
		if("name".equals(key))
			name = val;
		else if("path".equals(key))
			path = val;
		else if("type".equals(key))
			type = val;
		else if("extension".equals(key))
			extension = val;
		else if("size".equals(key))
			size = val;
		else if("date".equals(key))
			date = val;
		else if("creation_time".equals(key))
			creationTime = val;
		else if("modification_time".equals(key))
			modificationTime = val;
		else if("access_time".equals(key))
			accessTime = val;			
	}

    @Override
    public String toString() {
        return name;
    }
}
