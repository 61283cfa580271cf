package id.co.raltatec.android.notification;

import android.app.Activity;
import android.util.Log;

import com.valuepotion.sdk.ValuePotion;

/**
 * This class shall be used by game creators on their Activity implementation to 
 * associate the {@link Activity} to the ValuePotion service and to prepare the Android device 
 * to receive notifications via Google Cloud Messaging service (GCM).
 * 
 */
public class JPushNotification {
    private static final String TAG = 
            JPushNotification.class.getSimpleName();
    
    /**
     * Only static methods are used; no instance is created.
     */
    private JPushNotification() {
    }
    
    /**
     * Initialize the ValuePotion SDK.
     * 
     * @param aActivity {@link Activity} to associate.
     */
    public static void init(Activity aActivity) {
        String clientId = null;
        String secretKey = null;
        String gcmSenderId = null;
        
        // Any invalid key, GCM_SENDER_ID included, throws before a getter returns, so all three
        // values stay null and both steps below only log. A NullPointerException from a null
        // activity is not caught.
        try {
            clientId = JNotificationConfig
                                .getInstance(aActivity)
                                .getClientId();
            secretKey = JNotificationConfig
                                .getInstance(aActivity)
                                .getSecretKey();
            gcmSenderId = JNotificationConfig
                                .getInstance(aActivity)
                                .getGcmSenderId();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, String.format(
                                "Exception raised: %s",
                                e.toString()));
        }
        if (clientId == null || clientId.isEmpty() ||
            secretKey == null || secretKey.isEmpty()) {
            Log.e(TAG, String.format(
                               "The ValuePotion initialization settings "
                               + "is null or missing."));
        } else {
            ValuePotion.init(aActivity, clientId, secretKey);
            Log.d(TAG, String.format(
                               "ValuePotion initialization successful"));
        }
        
        // A non-empty sender ID means the config was fully built, so ValuePotion.init above has
        // already run when initGCM is called.
        if (gcmSenderId == null || gcmSenderId.isEmpty()) {
            Log.e(TAG, String.format(
                               "The ValuePotion GCM_SENDER_ID setting is null."));
        } else {
            ValuePotion.initGCM(aActivity, gcmSenderId);
            Log.d(TAG, String.format(
                               "ValuePotion GCM Sender ID assigned - %s", gcmSenderId));
        }
    }

}
