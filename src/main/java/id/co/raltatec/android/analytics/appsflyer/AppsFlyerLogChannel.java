/*
 * Adapts the event model to the AppsFlyer SDK. The constructor reads the dev key, currency and
 * HTTP fallback flag from the init Bundle and applies them through AppsFlyerLib's static setters,
 * so they act on AppsFlyerLib process-wide, not per instance. activate and deactivate forward
 * Activity resume and pause. mapEventName and mapEventParam translate TEvent and TEventParam to
 * AppsFlyer's "af_" names, falling back to the "ms_" wire names. The log overloads pass names
 * through the base-class mapping before sending via the stored application context.
 */
package id.co.raltatec.android.analytics.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;

import java.util.Arrays;
import java.util.Map;

public class AppsFlyerLogChannel extends BaseChannel {
	private final static String TAG = "AppsFlyerLogChannel";
	/**
	 * These keys are read from the init Bundle passed to the constructor.
	 */
	private final static String DEV_KEY = "id.co.raltatec.android.analytics.appsflyer.DEV_KEY";
	private final static String CURRENCY = "id.co.raltatec.android.analytics.appsflyer.CURRENCY";
	private final static String HTTP_FALLBACK = "id.co.raltatec.android.analytics.appsflyer.ENABLE_HTTP_FALLBACK";
	
	private Context mAppContext;

	/**
	 * Requires non-null context and params; a null Bundle throws at the first getString, and the
	 * factory's catch then drops this channel.
	 */
	public AppsFlyerLogChannel(Context context, Bundle params) {
		super(context, params);
		// Every log call below uses this stored application context rather than the context
		// argument it is given.
		this.mAppContext = context.getApplicationContext();
		final String devKeyVal = params.getString(DEV_KEY);
		if (devKeyVal != null && !devKeyVal.isEmpty()) {
			Log.d(TAG, String.format("AppsFlyer dev key assigned - %s", devKeyVal));
			// A null or empty key only logs an error, and construction continues without setting a
			// key.
			AppsFlyerLib.setAppsFlyerKey(devKeyVal);
		}
		else {
			Log.e(TAG, String.format("The AppsFlyer %s setting is null.", DEV_KEY));
		}
		
		final String currencyVal = params.getString(CURRENCY);
		if (currencyVal != null && !currencyVal.isEmpty()) {
			Log.d(TAG, String.format("AppsFlyer currency assigned - %s", currencyVal));
			// When the setting is absent, no currency code is set here.
			AppsFlyerLib.setCurrencyCode(currencyVal);
		}
		else {
			Log.d(TAG, String.format("The AppsFlyer %s setting is null, defaulting to IDR.", CURRENCY));
		}
		
		// If present, the value must be a Boolean; any other type throws ClassCastException after
		// the key and currency setters above have already run.
		final Boolean enableHttpFallback = (Boolean) params.get(HTTP_FALLBACK);
		
		if (enableHttpFallback != null) {
			Log.d(TAG, String.format("AppsFlyer HTTP fallback assigned - %s", enableHttpFallback.toString()));
			AppsFlyerLib.setUseHTTPFalback(enableHttpFallback);
		} else {
			Log.d(TAG, String.format("The AppsFlyer %s setting is null, defaulting to true.", HTTP_FALLBACK));
			// A missing setting turns HTTP fallback on.
			AppsFlyerLib.setUseHTTPFalback(true);
		}
	}

	@Override
	public void activate(Context context) {
		// Sends tracking with the stored application context before forwarding the resume.
		AppsFlyerLib.sendTracking(mAppContext);

		Log.d(TAG, "activate - package: " + context.getPackageName());
		// context must be an Activity; any other Context throws ClassCastException here.
		AppsFlyerLib.onActivityResume((Activity)context);
		Log.d(TAG, "resume - activity: " + context.getClass().getSimpleName());
	}

	@Override
	public void deactivate(Context context) {
		Log.d(TAG, "deactivate - package: " + context.getPackageName());
		// The same Activity requirement applies as in activate.
		AppsFlyerLib.onActivityPause((Activity)context);
		Log.d(TAG, "pause - activity: " + context.getClass().getSimpleName());
	}
	
	@Override
	protected String mapEventName(TEvent event) {
		String out = null;
		switch (event) {
		case KCompleteRegistration: out = "af_complete_registration";break;
		case KAddPaymentInfo: out = "af_add_payment_info";break;
		case KAddToCart: out = "af_add_to_cart";break;
		case KAddToWishList: out = "af_add_to_wishlist";break;
		case KInitPaymentCheckout: out = "af_initiated_checkout"; break;
		case KPurchase: out = "af_purchase";break;
		case KView: out = "af_content_view"; break;
		case KSearch: out = "af_search"; break;
		case KShare: out = "af_share"; break;
		case KRate: out = "af_rate" ;break;
		case KCompleteTutorial: out = "af_tutorial_completion"; break;
		case KAchieveLevel: out = "af_level_achieved"; break;
		case KUnlockAchievement: out = "af_achievement_unlocked"; break;
		case KConsumeCredits: out = "af_spent_credits"; break;
		case KLogin: out = "af_login"; break;
		case KReengage: out = "af_re_engage"; break;
		case KUpdate: out = "af_update"; break;
		}
		if (null == out) {out = event.toString();}
		return out;
	}
	
	@Override 
	protected String mapEventParam(TEventParam param) {
		String out = null;
		switch (param) {
		case KCurrency: out = "af_currency"; break;
		case KRegistrationMethod: out = "af_registration_method"; break;
		case KType: out = "af_content_type"; break;
		case KId: out = "af_content_id"; break;
		case KDescription: out = "af_description";break;
		case KSearchString: out = "af_search_string";break;
		case KSuccess: out = "af_success"; break;
		case KMaxRating: out = "af_max_rating_value";break;
		case KPaymentInfoAvailable: out = "af_payment_info_available"; break;
		case KNumItems: out = "af_quantity"; break;
		case KPrice: out = "af_price"; break;
		case KLevel: out = "af_level";break;
		}
		if (null == out) {out = param.toString();}
		return out;
	}
	
	@Override
	protected String mapEventParamValue(Object value) {
		String out = null;
		if (value instanceof Boolean) {out = ((Boolean)value).booleanValue() ? "1" : "0";}
		else if (value instanceof Object[]) {out = Arrays.toString((Object[]) value);}
		else {out = value.toString();}
		return out;
	}

	@Override
	public void log(Context context, String eventName) {
		eventName = this.mapEventName(eventName);
		Log.d(TAG, String.format("log - event: %s  package: %s",eventName, this.mAppContext.getPackageName()));
		// An empty string is passed as the event value when none is given.
		AppsFlyerLib.sendTrackingWithEvent(this.mAppContext, eventName,"");
	}

	@Override
	public void log(Context context, String eventName, Bundle eventParams) {
		eventName = this.mapEventName(eventName);
		Map<String, Object> mappedParams = this.mapBundleToMap(eventParams);
		Log.d(TAG, String.format("log - event: %s  package: %s",eventName, this.mAppContext.getPackageName()));
		AppsFlyerLib.trackEvent(this.mAppContext, eventName, mappedParams);
	}
	
	/**
	 * Chooses the AppsFlyer parameter key that carries the summed value, by event kind. The name
	 * is resolved with TEvent.fromString, so it must be an "ms_..." wire name; an "af_" name or an
	 * unknown one yields null. Events with no case here, such as KLike, also yield null.
	 */
	private String mapComputedValueParam(String event) {
		String out = null;
		
		TEvent tevent = TEvent.fromString(event);
		
		if (null != tevent) {
			switch (tevent) {		
			case KAddToCart:
			case KAddToWishList:
			case KInitPaymentCheckout:
			case KView:
			case KConsumeCredits:
				out = "af_price";
				break;
			case KPurchase:
			case KBook:
				out = "af_revenue";
				break;
			case KRate:
				out = "af_rating_value";
				break;
			default:
			}
		}
		return out;
	}
	

	@Override
	public void log(Context context, String eventName, double value) {
		eventName = this.mapEventName(eventName);
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", eventName, value, this.mAppContext.getPackageName()));
		// The value travels in its String.valueOf form; for example, 9.99 becomes "9.99".
		AppsFlyerLib.sendTrackingWithEvent(this.mAppContext, eventName, String.valueOf(value));
	}

	@Override
	public void log(Context context, String eventName, double value, Bundle eventParams) {
		final String afEventName = this.mapEventName(eventName);
		final Map<String, Object> mappedParams = this.mapBundleToMap(eventParams);
		
		// the value parameter key depends on the original (unmapped) event name
		final String valueParam = this.mapComputedValueParam(eventName);
		
		// When no key applies, the value is dropped and only the mapped params are sent. For
		// example, eventName "ms_purchase" with value 9.99 sends "af_purchase" with af_revenue =
		// "9.99", while "ms_like" sends only its params.
		if (valueParam != null) {
			mappedParams.put(valueParam, String.valueOf(value));
		}
		
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", afEventName, value, this.mAppContext.getPackageName()));
		AppsFlyerLib.trackEvent(this.mAppContext, afEventName, mappedParams);
	}

	@Override
	public void flush() {
		// nothing to flush
	}

}
