// Stand-in for a Google Analytics tracker of Play services (not the real SDK): each call is written to android.util.Log under "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private static final String KTag = "Tracker";
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String aTrackingId) {
		mTrackingId = aTrackingId;
	}

	public void setSessionTimeout(long aSeconds) {
		Log.i(KTag, "setSessionTimeout " + aSeconds);
	}

	public void enableAutoActivityTracking(boolean aEnabled) {
		Log.i(KTag, "enableAutoActivityTracking " + aEnabled);
	}

	public void enableAdvertisingIdCollection(boolean aEnabled) {
		Log.i(KTag, "enableAdvertisingIdCollection " + aEnabled);
	}

	public void setScreenName(String aScreenName) {
		mScreenName = aScreenName;
	}

	/** A hit carries the screen name that is set when it is sent. */
	public void send(Map<String, String> aHit) {
		TreeMap<String, String> hit = new TreeMap<String, String>(aHit);
		if (mScreenName != null) {
			hit.put("screen", mScreenName);
		}
		Log.i(KTag, "send " + mTrackingId + " " + hit);
	}
}
