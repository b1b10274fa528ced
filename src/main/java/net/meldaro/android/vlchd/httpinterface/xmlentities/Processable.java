/*
 * Receives one key/value pair at a time, which implementing entities assign to a matching field.
 */
package net.meldaro.android.vlchd.httpinterface.xmlentities;

public interface Processable {
	public void process(String k, String v);
}
