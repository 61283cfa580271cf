package id.co.raltatec.android.log;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.ManifestReader;

/**
 * Log settings, read once from the application manifest's meta-data.
 */
public class LogConfig extends ManifestReader {

	private static final String KTag = "LogConfig";

	/** Boolean meta-data key: true lets CodeDebugger write. Missing reads as false. */
	private static final String KDebugMode = "id.co.raltatec.android.log.DEBUG_MODE";

	private static LogConfig sInstance = null;

	private final boolean mDebugState;

	private LogConfig(Context aContext) {
		if (aContext == null) throw new NullPointerException("The context parameter is null.");
		mDebugState = getBoolean(aContext, KDebugMode);
		Log.d(KTag, "Retrieved " + KDebugMode + " setting value: " + mDebugState);
	}

	public static LogConfig getInstance(Context aContext) {
		if (sInstance == null) sInstance = new LogConfig(aContext);
		return sInstance;
	}

	public boolean getDebugState() {
		return mDebugState;
	}
}
