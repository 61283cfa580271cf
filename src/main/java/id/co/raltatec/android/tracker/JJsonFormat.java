package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

public class JJsonFormat implements ILogFormatter {
	
	@Override
	public String format(SLogEvent aEvent) {
		String result = (aEvent == null) ? null : "{" + aEvent.toJson() + "}";
		return result;
	}
	
	@Override
	public String separator() {
		return ",";
	}

}
