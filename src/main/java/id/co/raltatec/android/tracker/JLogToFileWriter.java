/*
 * Appends log events to one file in internal storage, turning each call's name, optional value and
 * optional parameters into an SLogEvent stamped with the current time. Null or empty event names
 * are dropped. A null or empty parameter map falls back to the overload without parameters.
 * Appends and flushes share one static semaphore, so across all instances only one of them touches
 * storage at a time.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.log.ILogWriter;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class JLogToFileWriter implements ILogWriter {
	
	private static final String 				KTag = "JLogToFileWriter";
	
	private ILogFormatter						mFormatter;
	protected Context 							mContext;
	protected String							mFilename;

	private static Semaphore					mWriteMutex = new Semaphore(1);		// shared by all instances
	
	public JLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter) {
		mContext = aContext;
		mFilename = aFilename;
		mFormatter = aFormatter;
	}
	
	@Override public void log(String aEvent) {
		if (aEvent == null) return;
		if (aEvent.length() == 0) return;		
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent);
		writeToFile(e);		
	}

	@Override public void log(String aEvent, double aValue) {
		if (aEvent == null) return;
		if (aEvent.length() == 0) return;		
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue);
		writeToFile(e);		
	}

	@Override public void log(String aEvent, Map<String, String> aParams) {
		if (aEvent == null) return;
		if (aEvent.length() == 0) return;		
		if (aParams == null) {
			log(aEvent);
			return;
		}
		if (aParams.size() == 0) {
			log(aEvent);
			return;
		}		
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aParams);
		writeToFile(e);		
	}

	@Override public void log(String aEvent, double aValue, Map<String, String> aParams) {
		if (aEvent == null) return;
		if (aEvent.length() == 0) return;		
		if (aParams == null) {
			log(aEvent, aValue);
			return;
		}
		if (aParams.size() == 0) {
			log(aEvent, aValue);
			return;
		}		
		SLogEvent e = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue, aParams);
		writeToFile(e);		
	}
	/**
	 * Deletes the whole log file under the write lock, so the deletion cannot interleave with an
	 * append in progress.
	 */
	@Override public void flush() {
		mWriteMutex.acquireUninterruptibly();
		Log.d(KTag, "flush - deleting: " + mFilename);
		NFileUtils.DeleteFromInternalStorage(mContext, mFilename);
		mWriteMutex.release();		
	}

	/**
	 * The separator goes in only when the file already holds data, so entries end up comma-joined
	 * with no leading comma. For example, the first event writes {a} and the second writes ,{b},
	 * leaving {a},{b}. The size check and the save share one lock hold, so two writers cannot both
	 * see an empty file.
	 */
	protected void writeToFile(SLogEvent aEvent) {
		String text = "";
		mWriteMutex.acquireUninterruptibly();
		Log.d(KTag, "writeToFile - lock acquired");
		
		// if there are antecedents
		if (NFileUtils.GetFileSize(mContext, mFilename) > 0) {
			text += mFormatter.separator();
		}
				
		text += mFormatter.format(aEvent);
		Log.d(KTag, "writeToFile - text: " + text);
		NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);
		mWriteMutex.release();
		Log.d(KTag, "writeToFile - lock released");
	}

}
