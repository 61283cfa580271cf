package id.co.raltatec.android.analytics.valuepotion;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.ManifestReader;

/**
 * Container for ValuePotion configuration parameters and values. 
 * 
 * Parameter follows the naming conventions listed below:
 * 
 * <parameter-package>.<specific-parameter-name>
 *  
 *  Valid parameter list:
 *  1. Client ID (CLIENT_ID)
 *  2. Secret Key (SECRET_KEY)
 *  
 */
public class ValuePotionConfig extends ManifestReader{

	private static final String TAG = "ValuePotionConfig";
	private static final String PACKAGE_NAME = "id.co.raltatec.android.config.valuepotion";
	
	/**
	 * Full manifest key, e.g. id.co.raltatec.android.config.valuepotion.CLIENT_ID, which must
	 * match the meta-data android:name.
	 */
	private static final String CLIENT_ID = 
			String.format("%s.%s", PACKAGE_NAME, "CLIENT_ID");
	private static final String SECRET_KEY = 
			String.format("%s.%s", PACKAGE_NAME, "SECRET_KEY");

	private String mClientId;

	private String mSecretKey;

	private String mGcmSenderId;	// Unused.

	/*
	 * Singleton object for ValuePotion configuration container.  
	 */
	private static ValuePotionConfig sInstance = null; 

	/**
	 * Constructs a new ValuePotion configuration container.
	 * The constructor checks the application's AndroidManifest.xml file for the set parameters 
	 * specified in this class. If a parameter value is empty, the parameter name
	 * will be reported using LogCat and an exception would be raised.
	 * 
	 * @param aContext
	 * 		calling activity context
	 */
	private ValuePotionConfig(Context aContext) {

		if (aContext == null)
			throw new NullPointerException("The context parameter is null.");
		
		// Parameter: Client ID (CLIENT_ID)
		String configValue = getString(aContext, CLIENT_ID);
		if (configValue == null || configValue.isEmpty()) {
			Log.e(TAG, "The " + CLIENT_ID + " parameter is null or invalid.");
			throw new IllegalArgumentException(
					"The " + CLIENT_ID + " configuration setting is invalid."
				);
		}
		mClientId = configValue;
		Log.d(TAG, "Retrieved " + CLIENT_ID + " setting value: " + mClientId);
		
		
		// Parameter: Secret Key (SECRET_KEY)
		configValue = getString(aContext, SECRET_KEY);
		if (configValue == null || configValue.isEmpty()) {
			Log.e(TAG, "The " + SECRET_KEY + " parameter is null or invalid.");
			throw new IllegalArgumentException(
					"The " + SECRET_KEY + " configuration setting is invalid."
					);
		}
		mSecretKey = configValue;
		// Only the key name is logged here, so the secret value stays out of LogCat, unlike the
		// client ID above.
		Log.d(TAG, "Retrieved " + SECRET_KEY + " setting value.");
		
	}
	
	/**
	 * Singleton instance retriever for ValuePotionConfig 
	 *
	 * @param aContext
	 * 		calling activity context
	 */
	public static ValuePotionConfig getInstance(Context aContext) {

		// Built once. Later calls return the cached instance and ignore aContext. If construction
		// throws, sInstance stays null and the next call reads the manifest again.
		if (sInstance == null) {
			sInstance = new ValuePotionConfig(aContext);
		}
		return sInstance;
	}

	/**
	 * Getter for ValuePotion SDK's CLIENT ID settings.
	 */
	public String getClientId() {
		return mClientId;
	}

	/**
	 * Getter for ValuePotion SDK's SECRET KEY settings.
	 */
	public String getSecretKey() {
		return mSecretKey;
	}
	
}
