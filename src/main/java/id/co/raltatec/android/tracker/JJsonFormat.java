/*
 * Turns a log event into a brace-wrapped JSON object and separates stored entries with commas.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

public class JJsonFormat implements ILogFormatter {
	
	@Override
	public String format(SLogEvent aEvent) {
		return (aEvent == null) ? null : "{" + aEvent.toJson() + "}";
	}
	
	@Override
	public String separator() {
		return ",";
	}

}
