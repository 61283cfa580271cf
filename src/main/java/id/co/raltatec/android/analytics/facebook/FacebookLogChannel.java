/*
 * Sends app events to Facebook's AppEventsLogger, first translating the library's own event and
 * parameter names into Facebook's fb_mobile_* and fb_* names. The constructor creates one logger
 * per channel instance. activate and deactivate report the app coming to the foreground or going
 * to the background through static AppEventsLogger calls. Each log overload maps the event name,
 * maps the params bundle through the base class mapBundle if one is given, writes a debug line and
 * hands the result to that logger, and flush pushes out what the logger still holds.
 */
package id.co.raltatec.android.analytics.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;

public class FacebookLogChannel extends BaseChannel {
	// Log tag
	private static final String TAG = "FacebookLogChannel";
	
	/**
	 * Built once in the constructor from the construction context and shared by every log overload
	 * and flush; the per-call context passed to log is not used for sending.
	 */
	private AppEventsLogger mLogger;
	/**
	 * Only read for the package name shown in the debug log lines.
	 */
	private Context mContext;
	
	public FacebookLogChannel(Context androidContext, Bundle logConfig) {
		super(androidContext, logConfig);
		
		this.mContext = androidContext;
		this.mLogger = AppEventsLogger.newLogger(androidContext);
	}

	@Override
	public void activate(Context context) {
		// A static call, so it acts on the context passed here rather than on the one held in
		// mContext.
		AppEventsLogger.activateApp(context);
	}
	
	@Override
	public void deactivate(Context context) {
		AppEventsLogger.deactivateApp(context);
	}
	
	@Override
	protected String mapEventName(TEvent event) {
		String result = null;

		// Known events get Facebook's standard names; any event not listed falls to the default
		// branch and is sent under its own toString() text.
		switch (event) {
			case KActivateApp:
				result = "fb_mobile_activate_app";
				break;
				
			case KDeactivateApp:
				result = "fb_mobile_deactivate_app";
				break;
				
			case KCompleteRegistration:
				result = "fb_mobile_complete_registration";
				break;
				
			case KAddPaymentInfo:
				result = "fb_mobile_add_payment_info";
				break;
				
			case KAddToCart:
				result = "fb_mobile_add_to_cart";
				break;
				
			case KAddToWishList:
				result = "fb_mobile_add_to_wishlist";
				break;
				
			case KInitPaymentCheckout:
				result = "fb_mobile_initiated_checkout";
				break;
				
			case KPurchase:
				result = "fb_mobile_purchase";
				break;
				
			case KView:
				result = "fb_mobile_content_view";
				break;
				
			case KSearch:
				result = "fb_mobile_search";
				break;
				
			case KRate:
				result = "fb_mobile_rate";
				break;
				
			case KCompleteTutorial:
				result = "fb_mobile_tutorial_completion";
				break;
				
			case KAchieveLevel:
				result = "fb_mobile_level_achieved";
				break;
				
			case KUnlockAchievement:
				result = "fb_mobile_achievement_unlocked";
				break;
				
			case KConsumeCredits:
				result = "fb_mobile_spent_credits";
				break;
				
			default:
				result = event.toString();
				break;
		}
		
		return result;
	}

	@Override
	protected String mapEventParam(TEventParam param) {
		String result = null;

		// Same scheme as mapEventName: listed parameters get Facebook's fb_* keys, and any other
		// parameter keeps its toString() text as the key.
		switch (param) {
			case KCurrency:
				result = "fb_currency";
				break;
				
			case KRegistrationMethod:
				result = "fb_registration_method";
				break;
				
			case KType:
				result = "fb_content_type";
				break;
				
			case KId:
				result = "fb_content_id";
				break;
				
			case KDescription:
				result = "fb_description";
				break;
				
			case KSearchString:
				result = "fb_search_string";
				break;
				
			case KSuccess:
				result = "fb_success";
				break;
				
			case KMaxRating:
				result = "fb_max_rating_value";
				break;
				
			case KPaymentInfoAvailable:
				result = "fb_payment_info_available";
				break;
				
			case KNumItems:
				result = "fb_num_items";
				break;
				
			case KLevel:
				result = "fb_level";
				break;
				
			default:
				result = param.toString();
				break;
		}
		
		return result;
	}

	@Override
	protected String mapEventParamValue(Object value) {
		String mapped;
		
		// Booleans are sent as "1" or "0" (true gives "1"); every other value, numbers included,
		// is sent as its toString() text, so 2.5 becomes "2.5".
		if (value instanceof Boolean) {
			mapped = (Boolean)value ? "1" : "0";
		} else {
			mapped = value.toString();
		}

		return mapped;
	}

	@Override
	public void log(Context context, String event) {
		String mapped = mapEventName(event);
		
		Log.d(TAG, String.format("log - event: %s  package: %s", mapped, mContext.getPackageName()));
		
		mLogger.logEvent(mapped);
	}

	@Override
	public void log(Context context, String event, Bundle params) {
		String mappedEvent = mapEventName(event);
		// Bundle keys are translated through the base class before sending, so they match the
		// parameter names Facebook expects.
		Bundle mappedParams = mapBundle(params);
		
		Log.d(TAG, String.format("log - event: %s  package: %s", mappedEvent, mContext.getPackageName()));
		
		mLogger.logEvent(mappedEvent, mappedParams);
	}

	@Override
	public void log(Context context, String event, double value) {
		String mapped = mapEventName(event);
		
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", mapped, value, mContext.getPackageName()));
		
		// The double goes in as the event's numeric value, separate from any bundle entries.
		mLogger.logEvent(mapped, value);
	}

	@Override
	public void log(Context context, String event, double value, Bundle params) {
		String mappedEvent = mapEventName(event);
		Bundle mappedParams = mapBundle(params);
		
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", mappedEvent, value, mContext.getPackageName()));
		
		mLogger.logEvent(mappedEvent, value, mappedParams);
	}
	
	@Override
	public void flush() {
		// Hands any events the logger has queued to Facebook now instead of waiting for the
		// logger's own schedule.
		mLogger.flush();
	}
}
