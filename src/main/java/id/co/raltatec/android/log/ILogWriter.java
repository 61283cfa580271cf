package id.co.raltatec.android.log;

import java.util.Map;

/**
 * A sink for log events.
 */
public interface ILogWriter {

	void log(String aEvent);

	void log(String aEvent, double aValue);

	void log(String aEvent, Map<String, String> aParams);

	void log(String aEvent, double aValue, Map<String, String> aParams);

	/**
	 * Drops what has been written so far.
	 */
	void flush();
}
