/*
 * Reports app events to Google Analytics and can also report AdWords conversion and remarketing
 * for purchase events. The constructor builds a Tracker from the tracking id in the config bundle,
 * leaving it null when the id is missing or empty, and stores the AdWords conversion id and
 * alphanumeric label when they are present. Every public log overload funnels into the private
 * six-argument log. That method first lets customHandleEvent turn activity start and end events
 * into screen views and activity reports; otherwise it sends an app-view hit followed by an event
 * hit built from category, action, label and value. activate, deactivate and the activity events
 * cast the given context to Activity, so callers must pass one.
 */
package id.co.raltatec.android.analytics.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;

public class GAnalyticsLogChannel extends BaseChannel {
	// Log tag
	private static final String TAG = "GAnalyticsLogChannel";
	// Bundle item keys for the configuration parameters
	private static final String DEBUG_MODE = "id.co.raltatec.android.analytics.google.DEBUG_MODE";
	/**
	 * Keys read from the config bundle given to the constructor.
	 */
	private static final String TRACKING_ID = "id.co.raltatec.android.analytics.google.TRACKING_ID";
	private static final String CONVERSION_ID = "id.co.raltatec.android.analytics.google.adwords.CONVERSION_ID";
	private static final String ALPHANUMERIC = "id.co.raltatec.android.analytics.google.adwords.ALPHANUMERIC";
	// Default param values
	private static final String DEFAULT_CATEGORY = "All";
	// Class related members
	private Tracker mTracker;
	private Context mContext;
	/**
	 * Each stays null when its config entry is missing or empty; doAdWordsReport passes them on as
	 * they are.
	 */
	private String mGoogleAdwordsConversionId;
	private String mGoogleAdwordsAlphanumeric;
	
	/**
	 * Create a new GAnalyticsLogChannel instance.
	 * @param androidContext The Android Context 
	 * @param logConfig The plugin configuration, containing the Tracking ID and optionally the DryRun mode setting
	 */
	public GAnalyticsLogChannel(Context androidContext, Bundle logConfig) {
		super(androidContext, logConfig);
		
		mContext = androidContext;
		
		// read the tracking id from the configuration
		String trackingId = logConfig.getString(TRACKING_ID);

		// A missing tracking id does not throw: mTracker stays null, the private log then skips
		// every Google Analytics hit, and the AdWords path can still run.
		if (trackingId == null || trackingId.isEmpty()) {
			Log.e(TAG, "The GA tracking id is null or invalid.");
			this.mTracker = null;
		} else {
			// if the dry run setting is not defined, it will be false
			Boolean dryRun = logConfig.getBoolean(DEBUG_MODE);

			// initialize the tracker with the id = tracking_id and the dry run mode
			mTracker = getGaTracker(androidContext, trackingId, dryRun);
		}
		
		// read adwords conversion id
		String googleAdwordsConversionId = logConfig.getString(CONVERSION_ID);
		
		if (googleAdwordsConversionId == null || googleAdwordsConversionId.isEmpty()) {
			Log.e(TAG, "The GAdwords Conversion id is null or invalid.");
		} else {
			mGoogleAdwordsConversionId = googleAdwordsConversionId;
		}
		
		String googleAdwordsAlphanumeric = logConfig.getString(ALPHANUMERIC);
		
		if (googleAdwordsAlphanumeric == null || googleAdwordsAlphanumeric.isEmpty()) {
			Log.e(TAG, "The GAdwords Alphanumeric is null or invalid.");
		} else {
			mGoogleAdwordsAlphanumeric = googleAdwordsAlphanumeric;
		}
	}
	
    @Override
    public void activate(Context context) {
    	Log.d(TAG, "activate");
    	
    	// The cast means context must be an Activity; any other Context throws ClassCastException.
    	GoogleAnalytics.getInstance(context).reportActivityStart(((Activity) context));
    }
    
    @Override
    public void deactivate(Context context) {
    	Log.d(TAG, "deactivate");

    	GoogleAnalytics.getInstance(context).reportActivityStop((Activity)context);
    }
    
    /**
     * The dry-run settings are applied to the GoogleAnalytics singleton before the tracker is
     * created, so they also affect any other tracker taken from that instance.
     */
    private Tracker getGaTracker(Context context, String key, Boolean dryRun) {
		Log.d(TAG, String.format("gaGetTracker - tracking id: %s  debugMode: %s", key, dryRun));

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		
		// in dry run mode hits are not sent and logging is verbose
		if (dryRun) {
			Log.d(TAG, "Debug mode is active.");

			GoogleAnalytics.getInstance(context).setAppOptOut(true);
			GoogleAnalytics.getInstance(context).setDryRun(true);
			GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
		}

		Tracker tracker = analytics.newTracker(key);

		// Auto activity tracking is turned off because screen views are sent by hand from
		// customHandleEvent's KActivityStart branch.
		if (tracker != null) {
			// Session timeout of 5 minutes
			tracker.setSessionTimeout(300);

			// Disable automatic activity tracking
			tracker.enableAutoActivityTracking(false);

			// Automatic advertising id collection
			tracker.enableAdvertisingIdCollection(true);
		}
		
		return tracker;
	}

	/**
	 * Returns true only for KActivityStart and KActivityEnd; any other event, including a string
	 * TEvent.fromString cannot map, returns false so the caller sends normal hits. The category,
	 * value and params arguments are not read here.
	 */
	private Boolean customHandleEvent(Context context, String event, String category, String label, Double value, Bundle params) {
		Boolean isHandled = false;

		TEvent tEvent = TEvent.fromString(event);
		if (tEvent != null) {
			Log.d(TAG, String.format("Mapped %s to a known event.", event));

			if (tEvent == TEvent.KActivityStart) {
				GoogleAnalytics.getInstance(context).reportActivityStart(((Activity)context));
				// The label serves as the screen name for this one screen-view hit and is cleared
				// right after, so later event hits are not tagged with it.
				mTracker.setScreenName(label);
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				mTracker.setScreenName(null);
				isHandled = true;

				Log.d(TAG, String.format("Custom handled event %s - screen name: %s", event, label));
			} else if (tEvent == TEvent.KActivityEnd) {
				if (mTracker != null) {
					mTracker.setScreenName(null);
				}

				GoogleAnalytics.getInstance(context).reportActivityStop((Activity) context);
				isHandled = true;

				Log.d(TAG, String.format("Custom handled event %s.", event));
			}
		} else {
			Log.d(TAG, String.format("%s is not a known event.", event));
		}

		return isHandled;
	}
	
	private String getPrice(Bundle params) {
		// A missing price gives "0"; otherwise the double is turned into text, for example 12.5
		// gives "12.5".
		return params.containsKey(TEventParam.KPrice.toString()) ? Double.toString(params.getDouble(TEventParam.KPrice.toString())) : "0";
	}
	
	private String getCategory(Bundle params) {
		// A missing category falls back to "All".
		return params.containsKey(TEventParam.KCategory.toString()) ? params.getString(TEventParam.KCategory.toString()) : DEFAULT_CATEGORY;
	}
	
	private String getLabel(Bundle params) {
		// A missing label gives null, which leaves the event hit without a label.
		return params.containsKey(TEventParam.KLabel.toString()) ? params.getString(TEventParam.KLabel.toString()) : null;
	}
	
	/**
	 * Uses the price from params as the conversion value, and the whole bundle, converted by the
	 * base class, as the remarketing parameters.
	 */
	private void doAdWordsReport(Context context, Bundle params) {
		// report the conversion
		AdWordsConversionReporter.reportWithConversionId(context,
														 mGoogleAdwordsConversionId,
														 mGoogleAdwordsAlphanumeric,
														 getPrice(params),
														 true);
		
		// report the remarketing
		AdWordsRemarketingReporter.reportWithConversionId(context,
														  mGoogleAdwordsConversionId,
														  mapBundleToMap(params));
	}
	
	@SuppressWarnings("deprecation")
	private void log(Context context, String category, String event, String label, Double value, Bundle params) {
		if (mTracker != null) {
			// A null value is printed as 0 only in this debug line; the hit itself then gets no
			// value.
			Log.d(TAG, String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", event, category, label, (value == null ? 0 : value), mContext.getPackageName()));

			Boolean isHandled = customHandleEvent(context, event, category, label, value, params);

			if (!isHandled) {
				Log.d(TAG, String.format("Event %s is not custom handled.", event));

				// report as appview type
				mTracker.send(new HitBuilders.AppViewBuilder().build());

				// report as event type
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory(category);
				builder.setAction(event);
				
				if (label != null) {
					builder.setLabel(label);
				}
				if (value != null) {
					// Math.round returns a long, so a value of 4.5 is sent as 5 and 4.4 as 4.
					builder.setValue(Math.round(value));
				}
				
				mTracker.send(builder.build());
			}
		}
		
		// This runs outside the tracker check, so AdWords reporting does not depend on Google
		// Analytics being set up; it needs params because the price and the remarketing map both
		// come from the bundle.
		if (event == TEvent.KPurchase.toString() && params != null) {
			doAdWordsReport(context, params);
		}
	}
	
	@Override
	public void log(Context context, String event) {
		// Events without params use the "All" category and carry no label or value.
		log(context, DEFAULT_CATEGORY, event, null, null, null);
	}

	@Override
	public void log(Context context, String event, double value) {
		log(context, DEFAULT_CATEGORY, event, null, value, null);
	}

	@Override
	public void log(Context context, String event, Bundle params) {
		// With params, the category defaults to "All" and the label to null when absent; with no
		// params both are null, so the event hit is built with a null category.
		String category = (params == null) ? null : getCategory(params);
		String label = (params == null) ? null : getLabel(params);
		
		log(context, category, event, label, null, params);
	}

	@Override
	public void log(Context context, String event, double value, Bundle params) {
		String category = (params == null) ? null : getCategory(params);
		String label = (params == null) ? null : getLabel(params);
		
		Log.d(TAG, String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", event, category, label, value, mContext.getPackageName()));

		log(context, category, event, label, value, params);
	}

	/**
	 * Hits are handed to the tracker as they are logged, so this channel keeps nothing of its own
	 * to flush.
	 */
	@Override
	public void flush() {
		// no op
	}
}
