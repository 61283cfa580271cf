package id.co.raltatec.android.analytics.flurry;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel that sends events to Flurry. The agent is set up once in the constructor from the config
 * bundle, and a session is started there.
 */
public class FlurryAnalyticsLogChannel extends BaseChannel {
	// Log tag
	private static final String TAG = "FlurryAnalyticsLogChannel";
	// Bundle item keys for the configuration parameters
	private static final String DEV_KEY = "id.co.raltatec.android.analytics.flurry.DEV_KEY";
	private static final String DEBUG_MODE = "id.co.raltatec.android.analytics.flurry.DEBUG_MODE";
	// Class related members
	private Context mContext;
	private String mDevKey;
	private Boolean mInit;

	/**
	 * Create a new FlurryAnalyticsLogChannel instance.
	 * @param androidContext The Android Context
	 * @param logConfig The plugin configuration, containing the API KEY and optionally the debug mode setting
	 */
	public FlurryAnalyticsLogChannel(Context androidContext, Bundle logConfig) {
		super(androidContext, logConfig);
		
		mContext = androidContext;
		mInit = false;

		// read the dev key from the configuration
		mDevKey = logConfig.getString(DEV_KEY);
		// if the debug mode parameter is not set, it will be false
		Boolean debugMode = logConfig.getBoolean(DEBUG_MODE);

		// initialize using the developer key and the debug mode flag
		mInit = initialize(mDevKey, debugMode);
	}
	
	/**
	 * Returns true only when a non-empty key was given and the agent was started. With a missing
	 * key, nothing is initialised and only an error is logged.
	 */
	private Boolean initialize(String key, Boolean debug) {
		Boolean isInitialized = false;
		
		Log.d(TAG, String.format("Initializing Flurry Agent - key: %s  debug: %d", key, debug ? 1 : 0));
		
		if (key == null || key.isEmpty()) {
			Log.e(TAG, String.format("The %s setting is null or invalid.", DEV_KEY));
		} else {
			// initialize the Flurry agent and its logging based on the debug flag
			FlurryAgent.init(mContext, key);

			// In debug mode the agent's own log output is on at VERBOSE level; otherwise that
			// output is off.
			if (debug) {
				FlurryAgent.setLogEnabled(true);
				FlurryAgent.setLogEvents(false);
				FlurryAgent.setLogLevel(Log.VERBOSE);
			} else {
				FlurryAgent.setLogEnabled(false);
				FlurryAgent.setLogEvents(true);
			}

			FlurryAgent.setCaptureUncaughtExceptions(true);
			// 120000 ms is 2 minutes. A session started again within that time of an end continues
			// the previous session.
			FlurryAgent.setContinueSessionMillis(120000);

			// start the session
			FlurryAgent.onStartSession(mContext, key);

			isInitialized = true;
		}

		return isInitialized;
	}
	
    @Override
    public void activate(Context context) {
		Log.d(TAG, "activate app");

		// Reuses the dev key read in the constructor.
		FlurryAgent.onStartSession(context, mDevKey);
    }
    
    @Override
    public void deactivate(Context context) {
		Log.d(TAG, "deactivate app");

		FlurryAgent.onEndSession(context);
    }
    
    @Override
	public void log(Context context, String event) {
		Log.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));
		FlurryAgent.logEvent(event);
	}

    @Override
    public void log(Context context, String event, Bundle params) {
		Log.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));

		Map<String, String> map = mapBundleToStringMap(params);
		FlurryAgent.logEvent(event, map);
	}
    
    @Override
    public void log(Context context, String event, double value) {
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mContext.getPackageName()));
		
		Map<String, String> map = new HashMap<String, String>();
		// Flurry parameters are a string map, so the numeric value is sent as text under the
		// KValue key. For example, 2.5 becomes "2.5".
		map.put(TEventParam.KValue.toString(), String.valueOf(value));
		
		FlurryAgent.logEvent(event, map);
	}

    @Override
    public void log(Context context, String event, double value, Bundle params) {
		Log.d(TAG, String.format("log - event: %s value: %f package: %s", event, value, mContext.getPackageName()));
		
		Map<String, String> map = mapBundleToStringMap(params);
		// This is put after the bundle is mapped, so it overwrites any KValue entry the bundle
		// already had.
		map.put(TEventParam.KValue.toString(), String.valueOf(value));
		
		FlurryAgent.logEvent(event, map);
	}

	@Override
	public void flush() {
		// no op
    }
}
