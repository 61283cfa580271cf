/*
 * Wraps the ValuePotion SDK in one shared interstitial-ad helper that starts the SDK with the
 * client id and secret from JNotificationConfig, then registers itself as the SDK's listener.
 * Callers get the instance through getInstance with their current activity, optionally attach a
 * MInterstitialAdsListener, and call openInterstitial with a placement name. The open, fail and
 * close callbacks from the SDK are passed on to that listener, and all other SDK callbacks are
 * ignored. The listener and the activity live on the single static instance, so every caller
 * shares them.
 */
package id.co.raltatec.android.notification;

import android.app.Activity;
import android.util.Log;

import com.valuepotion.sdk.VPPurchase;
import com.valuepotion.sdk.VPReward;
import com.valuepotion.sdk.ValuePotion;

import java.util.ArrayList;

/**
 * This class prepares {@code Interstitial} ads to be opened on {@link Activity}.
 * 
 */
public class JInterstitialAds implements ValuePotion.ValuePotionListener {
    private static final String TAG = 
            JInterstitialAds.class.getSimpleName();
    /**
     * The single shared instance that getInstance creates; the callbacks read the listener through
     * it.
     */
    private static JInterstitialAds mInstance;
    /**
     * Activity handed to the SDK when placing an interstitial; getInstance overwrites it on every
     * call, so it is the latest activity passed in.
     */
    private Activity mActivity;
    /**
     * Receives opened, failed and closed events; while it is null those events are dropped.
     */
    private MInterstitialAdsListener mListener;
    
    /**
     * Initialize the ValuePotion Interstitial.
     * 
     * @param aActivity Interstitial activity
     */
    private JInterstitialAds(Activity aActivity) {
        mActivity = aActivity;
        String clientId = null;
        String secretKey = null;
        
        // Reading the config may build it first, and that build throws IllegalArgumentException
        // when any one of its three manifest keys is missing or empty; the catch then leaves both
        // values null.
        try {
            clientId = JNotificationConfig
                                .getInstance(mActivity)
                                .getClientId();
            secretKey = JNotificationConfig
                                .getInstance(mActivity)
                                .getSecretKey();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, String.format(
                                "Exception raised: %s",
                                e.toString()));
        }
        // Both values must be non-empty before init; for example, a manifest with a client id and
        // secret but no GCM sender id still ends up here, because the whole config build failed.
        if (clientId == null || clientId.isEmpty() ||
            secretKey == null || secretKey.isEmpty()) {
            Log.e(TAG, String.format(
                               "The ValuePotion initialization settings "
                               + "is null or missing."));
        } else {
            ValuePotion.init(mActivity, clientId, secretKey);
            Log.d(TAG, String.format(
                               "ValuePotion initialization successful"));
        }
        
        // Registered whether or not init ran, so this object is the target of every SDK callback
        // below.
        ValuePotion.getInstance().setListener(this);
    }
    
    /**
     * Initialize an instance of the JInterstitialAds
     * 
     * @param aActivity Activity that opens the ads
     * 
     * @return JInterstitialAds
     */
    public static JInterstitialAds getInstance(Activity aActivity) {
        // The constructor, and with it the SDK init, runs only on the first call; later calls just
        // swap in the new activity.
        if (mInstance == null)
            mInstance = new JInterstitialAds(aActivity);
        
        // Reference comparison: any different activity object replaces the stored one.
        if (mInstance.mActivity != aActivity)
            mInstance.mActivity = aActivity;
        
        return mInstance;
    }
    
    /**
     * Open Interstitial ad for given placement
     * 
     * @param aPlacement Placement name
     */
    public void openInterstitial(String aPlacement) {
        Log.d(TAG, String.format("Set Interstitial Ads for placement: %s", aPlacement));
        // Uses whichever activity getInstance stored last, not necessarily the one from
        // construction.
        ValuePotion.getInstance()
                   .setInterstitialPlacement(mActivity, aPlacement);
    }
    
    /**
     * Assigned listener
     * 
     * @param aListener Listener listening to ads events
     * 
     * @return JInterstitialAds
     */
    public JInterstitialAds setListener(MInterstitialAdsListener aListener) {
        // Writes through the shared instance and returns it so calls can be chained; a new
        // listener replaces the old one, and null turns forwarding off.
        mInstance.mListener = aListener;
        return mInstance;
    }
    
    /**
     * Ready to open Interstitial ads.
     */
    @Override
    public void onReadyToOpenInterstitial(ValuePotion vp,
                                          String placement) {
        // The ready event is forwarded as onOpened with the same placement name.
        if (mInstance.mListener != null)
            mInstance.mListener.onOpened(placement);
    }
    
    /**
     * Failed to open Interstitial ad
     */
    @Override
    public void onFailedToOpenInterstitial(ValuePotion vp,
                                           String placement,
                                           String errorMsg) {
        // The SDK's error message is passed on unchanged, together with the placement.
        if (mInstance.mListener != null)
            mInstance.mListener.onFailed(placement, errorMsg);
    }
    
    /**
     * Closed Interstitial ad
     */
    @Override
    public void onClosedInterstitial(ValuePotion vp,
                                     String placement) {
        if (mInstance.mListener != null)
            mInstance.mListener.onClosed(placement);
    }
    
    /**
     * This and the remaining callbacks are empty, so reward, purchase, open-URL, caching and
     * conversion events are received but ignored.
     */
    @Override
    public void onRequestedReward(ValuePotion vp,
                                  String placement,
                                  ArrayList<VPReward> rewards) {
    }
    
    @Override
    public void onRequestedPurchase(ValuePotion vp,
                                    String placement,
                                    VPPurchase purchase) {
    }

    @Override
    public void onRequestedOpen(ValuePotion vp,
                                String placement,
                                String url) {
    }

    @Override
    public void onFailedToCacheInterstitial(ValuePotion vp,
                                            String placement,
                                            String errorMsg) {
    }

    @Override
    public void onCachedInterstitial(ValuePotion vp,
                                     String placement) {
    }

    @Override
    public void onCompleteConversion(ValuePotion vp,
                                     String placement) {
    }

}
