package id.co.raltatec.android.analytics.mat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;

import id.co.raltatec.android.analytics.BaseChannel;

import java.util.HashMap;

/**
 * Channel that measures events with MAT. The advertiser id and conversion key come from the init
 * bundle; without them the constructor throws and the factory skips the channel.
 */
public class MATLogChannel extends BaseChannel {
	private static final String TAG = "MATLogChannel";
	private static final String ADVERTISER_ID = "id.co.raltatec.android.analytics.mat.ADVERTISER_ID";
	private static final String CONVERSION_KEY = "id.co.raltatec.android.analytics.mat.CONVERSION_KEY";

	private MobileAppTracker mTracker;

	public MATLogChannel(Context aContext, Bundle aInitContext) {
		super(aContext, aInitContext);
		String advertiserId = aInitContext.getString(ADVERTISER_ID);
		String conversionKey = aInitContext.getString(CONVERSION_KEY);
		if (advertiserId == null || advertiserId.isEmpty() || conversionKey == null || conversionKey.isEmpty()) {
			String msg = "The MAT advertiser id or conversion key is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		mTracker = MobileAppTracker.init(aContext.getApplicationContext(), advertiserId, conversionKey);
	}

	@Override
	public void activate(Context aContext) {
		mTracker.measureSession();
	}

	@Override
	public void log(Context aContext, String aEvent) {
		mTracker.measureEvent(aEvent);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParameters) {
		mTracker.measureEvent(aEvent, 0, mapBundleToStringMap(aParameters));
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue) {
		mTracker.measureEvent(aEvent, aValue, new HashMap<String, String>());
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue, Bundle aParameters) {
		mTracker.measureEvent(aEvent, aValue, mapBundleToStringMap(aParameters));
	}
}
