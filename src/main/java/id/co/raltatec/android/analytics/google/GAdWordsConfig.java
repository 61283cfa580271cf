package id.co.raltatec.android.analytics.google;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.ManifestReader;

/**
 * Lazily created singleton that holds the AdWords conversion id and alphanumeric value read from
 * the manifest.
 */
public class GAdWordsConfig extends ManifestReader {
	// Debug Log tag
	private static final String TAG = "GAdWordsConfig";
	// Manifest package name
	private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.adwords";
	// Manifest field names
	private static final String CONVERSION_ID = String.format("%s.%s", PACKAGE_NAME, "CONVERSION_ID");
	private static final String ALPHANUMERIC = String.format("%s.%s", PACKAGE_NAME, "ALPHANUMERIC");
	// Singleton unique instance
	private static GAdWordsConfig sInstance = null;
	// Class related members
	private String mConversionId;
	private String mAlphaNumeric;
	
	/**
	 * Throws rather than keeping a partial config, so a returned instance always has both values
	 * set.
	 */
	private GAdWordsConfig(Context androidContext) {
		// check for a null context
		if (androidContext == null) {
			throw new NullPointerException("The context parameter is null.");
		}

		// try to retrieve the conversion id value from the android manifest settings
		String conversionId = getString(androidContext, CONVERSION_ID);
		if (conversionId == null || conversionId.isEmpty()) {
			Log.e(TAG, "The " + CONVERSION_ID + " parameter is null or invalid.");
			throw new IllegalArgumentException("The CONVERSION_ID configuration setting is invalid.");
		} else {
			this.mConversionId = conversionId;
			Log.d(TAG, "Retrieved " + CONVERSION_ID + " setting value: " + this.mConversionId);
		}
		
		// try to retrieve the alphanumeric value from the android manifest settings
		String alphaNumeric = getString(androidContext, ALPHANUMERIC);
		if (alphaNumeric == null || alphaNumeric.isEmpty()) {
			Log.e(TAG, "The " + ALPHANUMERIC + " parameter is null or invalid.");
			throw new IllegalArgumentException("The ALPHANUMERIC configuration setting is invalid.");
		} else {
			Log.d(TAG, "Retrieved " + ALPHANUMERIC  + " setting value: " + alphaNumeric);
			this.mAlphaNumeric = alphaNumeric;
		}
	}

	/**
	 * The instance is built on the first call with that call's context, and later calls ignore
	 * their argument. If construction throws, sInstance stays null and the next call tries again.
	 */
	public static GAdWordsConfig getInstance(Context androidContext) {
		if (GAdWordsConfig.sInstance == null) {
			GAdWordsConfig.sInstance = new GAdWordsConfig(androidContext);
		}

		return GAdWordsConfig.sInstance;
	}

	public String getConversionId() {
		return this.mConversionId;
	}
	
	public String getAlphaNumeric() {
		return this.mAlphaNumeric;
	}
}
