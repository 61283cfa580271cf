// Stand-in for the MAT (Mobile App Tracking) SDK (not the real SDK): each call is written to android.util.Log under "MobileAppTracker".
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobileAppTracker {
	private static final String KTag = "MobileAppTracker";

	private MobileAppTracker() {
	}

	public static MobileAppTracker init(Context aContext, String aAdvertiserId, String aConversionKey) {
		Log.i(KTag, "init " + aAdvertiserId);
		return new MobileAppTracker();
	}

	public void measureSession() {
		Log.i(KTag, "measureSession");
	}

	public void measureEvent(String aEventName) {
		Log.i(KTag, "measureEvent " + aEventName);
	}

	public void measureEvent(String aEventName, double aRevenue, Map<String, String> aAttributes) {
		Log.i(KTag, "measureEvent " + aEventName + " revenue=" + aRevenue + " " + new TreeMap<String, String>(aAttributes));
	}
}
