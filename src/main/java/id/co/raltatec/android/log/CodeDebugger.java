/*
 * Writes log events to the Android debug log under the tag given at construction, but only while
 * LogConfig reports debug state on for the context. Each log variant checks that state on every
 * call and builds one message: the event, then " : " and the value if one is given, then a
 * tab-prefixed "key : value" line for each map entry. flush does nothing because no message is
 * held back.
 */
package id.co.raltatec.android.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * This class is for writing log to debugger.
 *
 */
public class CodeDebugger implements ILogWriter {

	private final Context mContext;
	private final String mTag;


	/**
	 * Constructor
	 *
	 */
	public CodeDebugger(Context aCon, String aTag) {
		mContext = aCon;
		mTag = aTag;
	}

	/**
	 * Debug state is read from LogConfig on every call; LogConfig reads the manifest setting once.
	 */
	public boolean getDebugState() {
		return LogConfig.getInstance(mContext).getDebugState();
	}

	@Override
	public void log(String aEvent) {
		if (getDebugState()) {
			Log.d(mTag, aEvent);
		}
	}

	@Override
	public void log(String aEvent, double aValue){
		if (getDebugState()) {
			Log.d(mTag, aEvent + " : " + String.valueOf(aValue));
		}
	}

	@Override
	public void log(String aEvent, Map<String, String> aParams){
		if (getDebugState()) {
			String log = aEvent;
			// Entries with a null key are skipped and null values print as "null"; for example,
			// event "open" with {a=1, b=null} gives "open\ta : 1\n\tb : null\n".
			for (Map.Entry<String, String> entry : aParams.entrySet()) {
				String k = entry.getKey();
				if (k != null) {
					String v = entry.getValue();
					log += "\t" + k + " : " + ((v == null) ? "null" : v) + "\n";
				}
			}
			Log.d(mTag, log);
		}
	}

	@Override
	public void log(String aEvent, double aValue, Map<String, String> aParams){
		if (getDebugState()) {
			String log = aEvent + " : " + String.valueOf(aValue);
			for (Map.Entry<String, String> entry : aParams.entrySet()) {
				String k = entry.getKey();
				if (k != null) {
					String v = entry.getValue();
					log += "\t" + k + " : " + ((v == null) ? "null" : v) + "\n";
				}
			}
			Log.d(mTag, log);
		}
	}

	@Override
	public void flush() {
	}
}
