package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

/**
 * Turns log events into the text written to the log file.
 */
public interface ILogFormatter {

	String format(SLogEvent aEvent);

	/**
	 * The text written between two formatted events.
	 */
	String separator();
}
