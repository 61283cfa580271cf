// Stand-in for the AppsFlyer SDK's static tracking API (not the real SDK): each call is written to android.util.Log under "AppsFlyerLib".
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static final String KTag = "AppsFlyerLib";

	public static void setAppsFlyerKey(String aKey) {
		Log.i(KTag, "setAppsFlyerKey " + aKey);
	}

	public static void setCurrencyCode(String aCurrency) {
		Log.i(KTag, "setCurrencyCode " + aCurrency);
	}

	/** The name is spelt as the channel calls it. */
	public static void setUseHTTPFalback(boolean aFallback) {
		Log.i(KTag, "setUseHTTPFalback " + aFallback);
	}

	public static void sendTracking(Context aContext) {
		Log.i(KTag, "sendTracking " + aContext.getPackageName());
	}

	public static void onActivityResume(Activity aActivity) {
		Log.i(KTag, "onActivityResume " + aActivity.getClass().getSimpleName());
	}

	public static void onActivityPause(Activity aActivity) {
		Log.i(KTag, "onActivityPause " + aActivity.getClass().getSimpleName());
	}

	public static void sendTrackingWithEvent(Context aContext, String aEventName, String aValue) {
		Log.i(KTag, "sendTrackingWithEvent " + aEventName + " value=" + aValue);
	}

	public static void trackEvent(Context aContext, String aEventName, Map<String, Object> aValues) {
		Log.i(KTag, "trackEvent " + aEventName + " " + new TreeMap<String, Object>(aValues));
	}
}
