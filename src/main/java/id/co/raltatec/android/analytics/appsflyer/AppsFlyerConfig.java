package id.co.raltatec.android.analytics.appsflyer;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.ManifestReader;

/**
 * Provides access to configuration values that are retrieved from the
 * application manifest
 */
public class AppsFlyerConfig extends ManifestReader {
	private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.appsflyer";
	private final static String TAG = "AppsFlyerConfig";

	/**
	 * Singleton instance.
	 */
	private static AppsFlyerConfig sInstance = null;

	/**
	 * AppsFlyer dev key, retrieved from the manifest
	 */
	private String mDevKey;

	/**
	 * AppsFlyer currency, retrieved from the manifest
	 */
	private String mCurrency;
	
	/**
	 * AppsFlyer enable HTTP fallback, retrieved from the manifest
	 */
	private boolean mEnableHttpFallback;

	/**
	 * Private constructor, singleton pattern should be used
	 */
	private AppsFlyerConfig(final Context context) {
		// Fails fast on a null context before any manifest lookup.
		if (context == null) {
			throw new NullPointerException("The context parameter is null.");
		}

		// retrieve the DEV_KEY setting
		String key = PACKAGE_NAME + ".DEV_KEY";
		// DEV_KEY and CURRENCY are mandatory. If either lookup is rejected, the constructor throws
		// and no instance is cached.
		String value = this.getString(context, key);

		if (value != null && !value.isEmpty()) {
			this.mDevKey = value;

			Log.d(TAG, "Retrieved " + key + " setting value: " + this.mDevKey);
		} else {
			Log.e(TAG, "The " + key + " parameter is null or invalid.");

			throw new IllegalArgumentException("The DEV_KEY configuration setting is invalid.");
		}

		// retrieve the CURRENCY setting
		key = PACKAGE_NAME + ".CURRENCY";
		value = this.getString(context, PACKAGE_NAME + ".CURRENCY");

		if (value != null && !value.isEmpty()) {
			this.mCurrency = value;

			Log.d(TAG, "Retrieved " + key + " setting value: " + this.mCurrency);
		} else {
			Log.e(TAG, "The " + key + " parameter is null or invalid.");

			throw new IllegalArgumentException("The CURRENCY configuration setting is invalid.");
		}
		
		// retrieve ENABLE_HTTP_FALLBACK
		key = PACKAGE_NAME + ".ENABLE_HTTP_FALLBACK";
		// ENABLE_HTTP_FALLBACK is optional and is never a reason for the constructor to throw.
		this.mEnableHttpFallback = this.getBoolean(context, key);
		
		Log.d(TAG, "Retrieved " + key + " setting value: " + this.mEnableHttpFallback);
	}

	/**
	 * Retrieves the singleton instance for the AppsFlyerConfig class.
	 */
	public static AppsFlyerConfig getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new AppsFlyerConfig(context);
		}

		return sInstance;
	}

	/**
	 * Retrieves the AppsFlyer dev key.
	 *
	 * @return the AppsFlyer dev key
	 */
	public String getDevKey() {
		return this.mDevKey;
	}

	/**
	 * Retrieves the default currency to use in tracked events.
	 *
	 * @return the default currency abbreviation
	 */
	public String getCurrency() {
		return this.mCurrency;
	}
	
	public boolean getEnableHttpFallback() {
		return this.mEnableHttpFallback;
	}
}
