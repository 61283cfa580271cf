/*
 * Loads the ValuePotion client id, secret key and GCM sender id from the app manifest through the
 * inherited getString and holds them in one shared instance. The constructor checks each value in
 * turn and throws IllegalArgumentException on the first missing or empty one, so an instance only
 * exists when all three are present. getInstance builds that instance on its first successful call
 * and then returns it, and the getters only read the stored values.
 */
package id.co.raltatec.android.notification;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.ManifestReader;

/**
 * This class initializes the configuration settings 
 * for the ValuePotion SDK
 * 
 */
public class JNotificationConfig extends ManifestReader {
    private static final String TAG = 
            JNotificationConfig.class.getSimpleName();
    
    private static final String PACKAGE_NAME = "id.co.raltatec.android.config.valuepotion";
    
    private static final String CLIENT_ID = 
            String.format("%s.%s", PACKAGE_NAME, "CLIENT_ID");
    private static final String SECRET_KEY = 
            String.format("%s.%s", PACKAGE_NAME, "SECRET_KEY");
    private static final String GCM_SENDER_ID = 
            String.format("%s.%s", PACKAGE_NAME, "GCM_SENDER_ID");
    
    /**
     * Stays null until a construction succeeds.
     */
    private static JNotificationConfig sInstance = null;
    
    /**
     * Each of these is assigned only after its value passes the check, and nothing in this class
     * changes it afterwards.
     */
    private String mClientId;
    private String mSecretKey;
    private String mGcmSenderId;

    /**
     * Initialize the values from the AndroidManifest
     * 
     * @param context Application context
     */
    private JNotificationConfig(Context context) {
        super();
        
        // Fails early with a named NullPointerException before any manifest lookup.
        if (context == null)
            throw new NullPointerException("The context parameter is null.");
        
        // Keys are read in this order and the first invalid one throws, so later keys are not
        // read. Each key is the package prefix plus a suffix, for example
        // id.co.raltatec.android.config.valuepotion.CLIENT_ID.
        String clientId = getString(context, CLIENT_ID);
        // An empty string is treated the same as an absent key.
        if (clientId == null || clientId.isEmpty()) {
            Log.e(TAG, "The " + CLIENT_ID + " parameter is null or invalid.");
            throw new IllegalArgumentException("The " + CLIENT_ID + " configuration setting is invalid.");
        }
        
        mClientId = clientId;
        Log.d(TAG, "Retrieved " + CLIENT_ID + " setting value: " + mClientId);
        
        String secretKey = getString(context, SECRET_KEY);
        if (secretKey == null || secretKey.isEmpty()) {
            Log.e(TAG, "The " + SECRET_KEY + " parameter is null or invalid.");
            throw new IllegalArgumentException("The " + SECRET_KEY + " configuration setting is invalid.");
        }
        
        mSecretKey = secretKey;
        // Unlike the other two values, the secret itself is not written to the log.
        Log.d(TAG, "Retrieved " + SECRET_KEY + " setting value.");
        
        String gcmSenderId = getString(context, GCM_SENDER_ID);
        if (gcmSenderId == null || gcmSenderId.isEmpty()) {
            Log.e(TAG, "The " + GCM_SENDER_ID + " parameter is null or invalid.");
            throw new IllegalArgumentException("The " + GCM_SENDER_ID + " configuration setting is invalid.");
        }
        
        mGcmSenderId = gcmSenderId;
        Log.d(TAG, "Retrieved " + GCM_SENDER_ID + " setting value: " + mGcmSenderId);
    }
    
    /**
     * The context matters only on the first successful build and is ignored after that; if
     * construction throws, sInstance stays null, so each later call rebuilds and throws again
     * while the manifest is unchanged.
     */
    public static JNotificationConfig getInstance(Context context) {
        if (sInstance == null)
            sInstance = new JNotificationConfig(context);
        
        return sInstance;
    }
    
    /* Getters */
    
    public String getClientId() {
        // After construction each getter returns a non-null, non-empty string.
        return mClientId;
    }
    
    public String getSecretKey() {
        return mSecretKey;
    }
    
    public String getGcmSenderId() {
        return mGcmSenderId;
    }
    
}
