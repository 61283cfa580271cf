/*
 * Acts as the single entry point a game Activity uses to reach the SDK's account screens, session
 * state, top-up, interstitial ads and analytics. A caller first calls getInstance, which binds the
 * instance to that Activity, loads manifest-backed analytics settings through Config, and reloads
 * the stored token. Most public calls then start SDK screens on the bound Activity with request
 * codes, so results come back to the caller's onActivityResult, where IntentToMember and
 * IntentToServer unpack the extras. Session state (token, last server, VIP and guest flags,
 * username) lives in SharedPreferencesManager, which logout, the guest checks and server selection
 * read or write. Config's values travel as a Bundle into Events, which forwards every analytics
 * call to one EventLogger.
 */
package id.co.raltatec.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.EventLoggerFactory;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.notification.JInterstitialAds;
import id.co.raltatec.android.notification.JPushNotification;
import id.co.raltatec.android.notification.MInterstitialAdsListener;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecRegistrationActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecServerActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.common.ConfirmDialog;

/**
 * Implements the HTTP task listener so the request sent by setServerInfo reports back to this
 * object.
 */
public class RaltatecAndroidSdk implements MHttpTaskManagerListener
{
	private static final String KTag = "RaltatecAndroidSdk";
	
	/**
	 * Returned as-is by getVersionCode and getVersionName; these are fixed here and are not read
	 * from the app manifest.
	 */
	private static final int KVersionCode = 19;
	private static final String KVersionName = "1.3.0";
	
	/**
	 * Process-wide singleton, rebound by getInstance to whichever Activity was passed last, and
	 * reset to null when init throws.
	 */
	private static RaltatecAndroidSdk mInstance = null;
	
	/**
	 * Every screen launch and preference access goes through this Activity, so these methods need
	 * a successful getInstance first, or they fail on null.
	 */
	private Activity mActivity = null;
	/**
	 * Built only on the first successful init, so later Activities keep using the logger created
	 * from the first Activity's application context.
	 */
	private Events mEvents = null;
	
	private JHttpTaskManager mHttpTask = null;
	/**
	 * Loaded from preferences in init and refreshed only there; setServerInfo contacts the server
	 * only when this is non-null.
	 */
	private String mToken = null;
	/**
	 * Lets getString turn a resource name into an id through ViewUtil.
	 */
	private final Class<?> mResourceClass =  R.class;
	
	private RaltatecAndroidSdk.Config mConfig = null;
	
	private RaltatecAndroidSdk()
	{
		super();
		// Slot 1 of this task manager carries the server-selection request built in setServerInfo.
		mHttpTask = new JHttpTaskManager(2, this);
	}
	
	private void init(Activity aActivity) 
	{
		// getInstance already filters out a null Activity, so this guards direct calls; any
		// exception here makes getInstance drop the singleton.
		if(aActivity == null) {
			throw new NullPointerException("Activity is not ready.");
		}
		
		mActivity = aActivity;
		// Config caches its first instance, so the manifest values come from the first context
		// seen in the process even when a later Activity calls init.
		mConfig = Config.getInstance(aActivity);
		
		if(mEvents == null){
			mEvents = new RaltatecAndroidSdk.Events(aActivity, mConfig.getConfigBundle());
		}
		
		mToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
	}
	
	/**
	 * Resolves a string resource by name; when no Activity is bound or the lookup throws, it
	 * returns the name itself, so a failed lookup of "mg_logout_confirm" shows that key text in
	 * the dialog.
	 */
	private String getString(String resName){
		try {
			if(mActivity != null){
				int resId = ViewUtil.getStringId(mResourceClass, resName);
				resName = mActivity.getString(resId);
			}
		} 
		catch (Exception e) {
			Log.d(KTag,
					String.format("Encountered error while loading string %s", resName),
					e);
		}
		
		return resName;
	}
	
	public Events events(){
		return mEvents;
	}
	
	public Activity getContext(){
		return mActivity;
	}
	
	/**
	 * Get a single instance of RaltatecAndroidSdk
	 * 
	 * @param aActivity this instance expects a parent Activity
	 * */
	
	public static RaltatecAndroidSdk getInstance(Activity aActivity)
	{
		// Returns null for a null Activity or when init fails. Example: the first call with
		// Activity A creates and binds the instance; a later call with B rebinds to B and reloads
		// the token but keeps the Events and Config built from A.
		RaltatecAndroidSdk sdk = null;
		if (aActivity != null) 
		{
			if (mInstance == null) 
			{
				mInstance = new RaltatecAndroidSdk();
				// Runs only when a new instance is created, before init, so it also runs again on
				// a retry after a failed init.
				JPushNotification.init(aActivity);
				
				try {
					mInstance.init(aActivity);
				} 
				catch (Exception e) {
					Log.e(KTag, "Failed to initialize RaltaTec SDK.", e);
					// Clearing the field lets the next getInstance call start over and create a
					// fresh instance.
					mInstance = null;
				}
				
				sdk = mInstance;
			} 
			else 
			{
				try {
					mInstance.init(aActivity);
				} 
				catch (Exception e) {
					// Unlike the first branch, this failure is not logged, but the singleton is
					// still dropped and null is returned.
					mInstance = null;
				}
				
				sdk = mInstance;
			}	
		}
		return sdk;
	}
	
	public void login()
	{
		// The default mask ORs the three login flags together; callers wanting fewer options pass
		// their own mask to the one-argument overload.
		this.login(Constants.KMgLoginRequestCode,
				Constants.KEnableLoginRaltatec | Constants.KEnableLoginFacebook | Constants.KEnableLoginClickAndPlay);
	}
	
	public void login(int aLoginFlags) {
		this.login(Constants.KMgLoginRequestCode, aLoginFlags);
	}
	
	/**
	 * The welcome screen's result returns to the bound Activity under aLoginSource; switchAccount
	 * calls this with its own request code so the two flows can be told apart in onActivityResult.
	 */
	private void login(int aLoginSource, int aLoginFlags)
	{
		Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
		i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
		mActivity.startActivityForResult(i, aLoginSource);
	}
	
	/**
	 * Starts the stored-token check right away and returns the manager to the caller; the outcome
	 * is reported through aListener.
	 */
	public AuthenticationManager authenticate(AuthenticationManagerListener aListener)
	{
		AuthenticationManager am = new AuthenticationManager(mActivity, aListener);
		am.authenticateMgTokenL();
		return am;
	}
	
	/**
	 * Same pattern as authenticate: the check starts at once, and results go to aListener.
	 */
	public UpdateManager checkForUpdate(UpdateManagerListener aListener)
	{
		UpdateManager um = new UpdateManager(mActivity, aListener);
		um.checkForUpdateL();
		return um;
	}
	
	/**
	 * Unpacks a login result Intent; missing extras give an id of -1, null strings and false
	 * flags. It returns null only when the Intent itself is null.
	 */
	public static SMember IntentToMember(Intent aData){
		SMember mb = null;
		if(aData != null){
			mb = new SMember(aData.getLongExtra("id.co.raltatec.android.sdk.member.id", -1L),
						 	aData.getStringExtra("id.co.raltatec.android.sdk.member.username"),
						 	aData.getStringExtra("id.co.raltatec.android.sdk.member.fullname"),
						 	aData.getStringExtra("id.co.raltatec.android.sdk.member.mg_token"),
						 	aData.getBooleanExtra("id.co.raltatec.android.sdk.member.vip", false),
						 	aData.getBooleanExtra("id.co.raltatec.android.sdk.member.temporary_guest", false));
		}
		return mb;
	}
	
	public static SGameServer IntentToServer(Intent aData){
		// Yields null for a null Intent or when the selected-server extra is absent.
		return (aData != null) ? aData.getParcelableExtra("id.co.raltatec.android.sdk.server.selected") : null;
	}
	
	public void displayServerList()
	{
		Intent i = new Intent(mActivity, RaltatecServerActivity.class);
		// The chosen server comes back under the server-selection request code and can be read
		// with IntentToServer.
		mActivity.startActivityForResult(i, Constants.KMgServerSelectionRequestCode);
	}
	
	/**
	 * Clears the stored session without asking: empty token, no last server, VIP and guest flags
	 * false. It leaves the stored username and the in-memory mToken as they are.
	 */
	public void silentLogout()
	{
		SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
		mngr.saveMgToken("");
		mngr.saveLastServer(null);
		mngr.saveIsVip(false);
		mngr.saveIsTemporaryGuest(false);
	}
	
	public SGameServer getLastServerInfo(){
		SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
		return  mngr.loadLastServer();
	}
	
	public void loginToServer(long aServerId)
	{
		// Same as setServerInfo; kept as a separate public name.
		setServerInfo(aServerId);
	}
	
	/**
	 * Stores a placeholder server where only the id is known, so getLastServerInfo returns it at
	 * once. Example: setServerInfo(7) saves server id 7 with record id -2 and an empty name. When
	 * a token was loaded, it then queues the selection request in slot 1 and executes it.
	 */
	public void setServerInfo(long aServerId)
	{
		SGameServer gs = new SGameServer(-2L,							 // Record id not known atm
										 aServerId, 					 // Server ID
										 -1,					 		 // Generic server number
										 "", 							 // Server name unknown
										 false,							 // Not under maintenance
									     "localhost",					 // Server address unknown
										 -1);							 // Version code unknown
		SharedPreferencesManager.getInstance(mActivity).saveLastServer(gs);
		if(mToken != null)
		{
			mHttpTask.SetPckg(1, 
							  MgSdkRequestFactory.GetServerSelectionRequestPckg(mActivity, aServerId, mToken));
			mHttpTask.Execute(1, true);
		}
	}
	
	/**
	 * Receives true after the user confirms and the session has been cleared, and false when the
	 * dialog is cancelled.
	 */
	public static interface ILogoutListener
	{
		void onLogoutResult(boolean aResult);
	}
	
	/**
	 * Shows a confirmation dialog; silentLogout runs before the listener is told, so the listener
	 * already sees cleared preferences. A null listener is allowed.
	 */
	public void logout(final ILogoutListener listener){
		String message = getString("mg_logout_confirm");
		ConfirmDialog.show(mActivity, message, new ConfirmDialog.ConfirmDialogClickListener() {
			@Override
			public void onOK() {
				silentLogout();
				if(listener != null) listener.onLogoutResult(true);
			}
			
			@Override
			public void onCancel() {
				if(listener != null) listener.onLogoutResult(false);
			}
		});
	}
	
	public void switchAccount(){
		this.switchAccount(
				Constants.KEnableLoginRaltatec | Constants.KEnableLoginFacebook | Constants.KEnableLoginClickAndPlay);
	}
	
	/**
	 * On confirm, clears the session and reopens the welcome screen under the switch-account
	 * request code; cancel does nothing and has no callback.
	 */
	public void switchAccount(final int aLoginFlags){
		String message = getString("mg_relogin_confirm");
		ConfirmDialog.show(mActivity, message, new ConfirmDialog.ConfirmDialogClickListener() {
			@Override
			public void onOK() {
				silentLogout();
				login(Constants.KMgSwitchAccountRequestCode, aLoginFlags);
			}
			
			@Override
			public void onCancel() { }
		});
	}
	
	/**
	 * The Google Wallet channel defaults to visible; all top-up overloads use startActivity, so no
	 * result returns to the caller.
	 */
	public void topUp(boolean aEnableAll)
	{
		topUp(aEnableAll, true /* bEnableGoogleWallet */);
	}
	
	public void topUp(boolean aEnableAll, String aOtherParam)
	{
		topUp(aEnableAll, true /* bEnableGoogleWallet */, aOtherParam);
	}
	
	public void topUp(boolean aEnableAll, boolean bEnableGoogleWallet)
	{
		Intent i = new Intent(mActivity, RaltatecTopupActivity.class);
		i.putExtra("id.co.raltatec.android.sdk.paymentchannels.others.visible", aEnableAll);
		i.putExtra("id.co.raltatec.android.sdk.paymentchannels.google.visible", bEnableGoogleWallet);
		mActivity.startActivity(i);
	}
	
	/**
	 * Only this variant adds the extra-parameter entry; the two-argument variant leaves that extra
	 * out of the Intent entirely.
	 */
	public void topUp(boolean aEnableAll, boolean bEnableGoogleWallet, String aOtherParam)
	{
		Intent i = new Intent(mActivity, RaltatecTopupActivity.class);
		i.putExtra("id.co.raltatec.android.sdk.paymentchannels.others.visible", aEnableAll);
		i.putExtra("id.co.raltatec.android.sdk.paymentchannels.google.visible", bEnableGoogleWallet);
	    i.putExtra("id.co.raltatec.android.sdk.paymentchannels.other.param", aOtherParam);
		mActivity.startActivity(i);
	}
	
	/**
	 * Check wether the current active account is a guest account.
	 * 
	 * @return true if the current active account is a guest account.
	 */
	public boolean isGuestAccount(){
		// Both values are needed. After silentLogout the guest flag is false, so this returns
		// false even while a username is still stored.
		SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
		String username = mngr.loadLastUsername();
		boolean bIsGuest = mngr.loadIsTemporaryGuest();
		return (username != null && bIsGuest);
	}
	
	/**
	 * Opens registration in credential-update mode only for a logged-in guest, passing the request
	 * code both as an extra and as the result code. It returns true only when that screen was
	 * started.
	 */
	private boolean verifyGuestAccount(int requestCode){
		SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
		String username = mngr.loadLastUsername();
		boolean bIsGuest = mngr.loadIsTemporaryGuest();
		
		if(username != null){
			if(bIsGuest){
				Log.d(KTag, String.format("The user account %s is a guest account, will verify.", username));
				Intent intent = new Intent(mActivity, RaltatecRegistrationActivity.class);
				intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
				intent.putExtra("id.co.raltatec.android.sdk.requestCode", requestCode);
				mActivity.startActivityForResult(intent, requestCode);
				return true;
			}else{
				Log.d(KTag, String.format("The user account %s is already verified.", username));
				return false;
			}
		}else{
			Log.d(KTag, "The user is not logged in, exiting account verification.");
			return false;
		}
	}
	
	/**
	 * Start guest account verification process.
	 * 
	 * @return true if the registration UI is started.
	 */
	public boolean verifyGuestAccount(){
		return verifyGuestAccount(Constants.KMgVerifyGuestAccountRequestCode);
	}
	
	public void openInterstitialAds(String aPlacement){
		// Delegates to the interstitial helper obtained for the bound Activity; the second
		// overload sets a listener on it before opening the placement.
		JInterstitialAds.getInstance(mActivity).openInterstitial(aPlacement);
	}
	
	public void openInterstitialAds(String aPlacement, MInterstitialAdsListener aListener){
		JInterstitialAds.getInstance(mActivity).setListener(aListener).openInterstitial(aPlacement);
	}
	
	public int getVersionCode(){
		return KVersionCode;
	}
	
	public String getVersionName(){
		return KVersionName;
	}
	
	// MHttpTaskManagerListener
	@Override
	public void OnProgress(JHttpTaskManager mngr, int index, double percentage) {
		
	}
	
	@Override
	public void OnCancelled(JHttpTaskManager mngr, int index) {

	}
	
	/**
	 * All three listener callbacks have empty bodies, so progress, cancellation and the
	 * server-selection response produce no action here.
	 */
	@Override
	public void OnComplete(JHttpTaskManager mngr, int index, JHttpResponse response) {
		
	}

	/**
	 * Reads analytics settings from manifest metadata through ManifestReader's getString and
	 * getBoolean, once per process, then exposes them through getters and getConfigBundle.
	 */
	public static class Config extends ManifestReader {
		private static final String TAG = "RaltaTecAndroidSDK.Config";
		/**
		 * Once created it is never replaced, so the context passed to later getInstance calls is
		 * not read again.
		 */
		private static Config sInstance = null;
		
		private static final String APPSFLYER_DEV_KEY = "id.co.raltatec.android.analytics.appsflyer.DEV_KEY";
		private static final String APPSFLYER_CURRENCY = "id.co.raltatec.android.analytics.appsflyer.CURRENCY";
		private static final String APPSFLYER_HTTP_FALLBACK = "id.co.raltatec.android.analytics.appsflyer.ENABLE_HTTP_FALLBACK";
		
		private static final String GOOGLE_TRACKING_ID = "id.co.raltatec.android.analytics.google.TRACKING_ID";
		private static final String GOOGLE_DEBUG_MODE = "id.co.raltatec.android.analytics.google.DEBUG_MODE";
		private static final String GOOGLE_ADWORDS_CONVERSION_ID = "id.co.raltatec.android.analytics.google.adwords.CONVERSION_ID";
		private static final String GOOGLE_ADWORDS_ALPHANUMERIC = "id.co.raltatec.android.analytics.google.adwords.ALPHANUMERIC";
		
		private String mAppsFlyerDevKey;
		private String mAppsFlyerCurrency;
		private Boolean mAppsFlyerHttpFallback;
		
		private String mGoogleTrackingId;
		private Boolean mGoogleDebugMode;
		private String mGoogleAdWordsConversionId;
		private String mGoogleAdWordsAlphaNumeric;

		public static Config getInstance(Context context) {
			if (sInstance == null)
				sInstance = new Config(context);
			return sInstance;
		}

		/**
		 * Each string setting keeps a non-empty value and otherwise stores null with an error log;
		 * currency instead logs a warning and falls back to "IDR". Boolean settings are stored
		 * exactly as getBoolean returns them.
		 */
		private Config(Context context) {
			
			
			if (context == null)
				throw new NullPointerException("The context parameter is null.");

			String devKey = getString(context, APPSFLYER_DEV_KEY);
			if (devKey != null && !devKey.isEmpty()) {
				mAppsFlyerDevKey = devKey;
				// The dev key is a credential, so its value is not logged
				Log.d(TAG, String.format("Retrieved %s setting value.",
						APPSFLYER_DEV_KEY));
			} else {
				mAppsFlyerDevKey = null;
				Log.e(TAG, String.format("The %s parameter is null or invalid.",
						APPSFLYER_DEV_KEY));
			}
			
			String currency = getString(context,
					APPSFLYER_CURRENCY);
			if (currency != null && !currency.isEmpty()) {
				mAppsFlyerCurrency = currency;
				Log.d(TAG, String.format("Retrieved %s setting value: %s",
						APPSFLYER_CURRENCY, currency));
			} else {
				Log.w(TAG, String.format(
						
						"The %s parameter is null or invalid.",
						APPSFLYER_CURRENCY));
						mAppsFlyerCurrency = "IDR";
			}
			
			// Kept as a Boolean object; getConfigBundle passes it to putBoolean, which unboxes it,
			// so it must be non-null by then.
			mAppsFlyerHttpFallback = getBoolean(
					context, APPSFLYER_HTTP_FALLBACK);
			Log.d(TAG, String.format("Retrieved %s setting value: %s",
					APPSFLYER_HTTP_FALLBACK, mAppsFlyerHttpFallback));

			
			String trackingId = getString(context,
					GOOGLE_TRACKING_ID);
			if (trackingId != null && !trackingId.isEmpty()) {
				mGoogleTrackingId = trackingId;
				Log.d(TAG, String.format("Retrieved %s setting value: %s",
						GOOGLE_TRACKING_ID, trackingId));
			} else {
				mGoogleTrackingId = null;
				Log.e(TAG, String.format("The %s parameter is null or invalid.",
						GOOGLE_TRACKING_ID));
			}

			// Same unboxing rule as the fallback flag; this value has no getter and reaches
			// callers only through getConfigBundle.
			mGoogleDebugMode = getBoolean(context, GOOGLE_DEBUG_MODE);
			Log.d(TAG, String.format("Retrieved %s setting value: %s",
					GOOGLE_DEBUG_MODE, mGoogleDebugMode));

			String googleAdWordsconversionId = getString(context,
					GOOGLE_ADWORDS_CONVERSION_ID);
			if (googleAdWordsconversionId != null
					&& !googleAdWordsconversionId.isEmpty()) {
				mGoogleAdWordsConversionId = googleAdWordsconversionId;
				Log.d(TAG,
						String.format("Retrieved %s setting value: %s",
								GOOGLE_ADWORDS_CONVERSION_ID,
								googleAdWordsconversionId));
			} else {
				mGoogleAdWordsConversionId = null;
				Log.e(TAG, String.format(
						"The %s parameter is null or invalid.",
						GOOGLE_ADWORDS_CONVERSION_ID));
			}

			String googleAdWordsAlphaNumeric = getString(context,
					GOOGLE_ADWORDS_ALPHANUMERIC);
			if (googleAdWordsAlphaNumeric != null
					&& !googleAdWordsAlphaNumeric.isEmpty()) {
				mGoogleAdWordsAlphaNumeric = googleAdWordsAlphaNumeric;
				Log.d(TAG,
						String.format("Retrieved %s setting value: %s",
								GOOGLE_ADWORDS_ALPHANUMERIC,
								googleAdWordsAlphaNumeric));
			} else {
				mGoogleAdWordsAlphaNumeric = null;
				Log.e(TAG, String.format(
						"The %s parameter is null or invalid.",
						GOOGLE_ADWORDS_ALPHANUMERIC));
			}
		}

		public String getAppsFlyerDevKey() {
			return mAppsFlyerDevKey;
		}
		
		public String getAppsFlyerCurrency(){
			return mAppsFlyerCurrency;
		}
		
		public Boolean getAppsFlyerEnableHttpFallback(){
			return mAppsFlyerHttpFallback;
		}

		public String getGoogleTrackingId() {
			return mGoogleTrackingId;
		}
		
		public String getGoogleAdwordsConversionId() {
			return mGoogleAdWordsConversionId;
		}
		
		public String getGoogleAdwordsAlphaNumeric(){
			return mGoogleAdWordsAlphaNumeric;
		}
		
		/**
		 * Copies every setting under its manifest key name, so bundle keys match the metadata
		 * names. Unset strings go in as null entries. This bundle is what the SDK's init hands to
		 * Events.
		 */
		public Bundle getConfigBundle(){
			Bundle bundle = new Bundle();
			
			// AppsFlyer
			bundle.putString(
					APPSFLYER_DEV_KEY, mAppsFlyerDevKey);
			bundle.putString(
					APPSFLYER_CURRENCY, mAppsFlyerCurrency);
			bundle.putBoolean(
					APPSFLYER_HTTP_FALLBACK,
					mAppsFlyerHttpFallback);

			// Google related
			bundle.putString(
					GOOGLE_TRACKING_ID,
					mGoogleTrackingId);
			bundle.putBoolean(
					GOOGLE_DEBUG_MODE,
					mGoogleDebugMode);
			bundle.putString(
					GOOGLE_ADWORDS_CONVERSION_ID,
					mGoogleAdWordsConversionId);
			bundle.putString(
					GOOGLE_ADWORDS_ALPHANUMERIC,
					mGoogleAdWordsAlphaNumeric);
			
			return bundle;
		}
	}
	
	/*
	 * Used for publish events to multiple analytics 
	 */
	public class Events {
		/**
		 * Holds the application context rather than the Activity; the logEvent methods and most
		 * on* methods pass this context to the logger.
		 */
		private Context mContext;
		private EventLogger mEventLogger;
		
		public Events(Context ctx, Bundle extras){
			mContext = ctx.getApplicationContext();
			// One logger fans out to four channels selected by ORing the factory flags; extras
			// carries the Config bundle with the manifest settings.
			mEventLogger = EventLoggerFactory.newLogger(ctx, extras,
					EventLoggerFactory.EVENT_LOG_CHANNEL_FACEBOOK | EventLoggerFactory.EVENT_LOG_CHANNEL_APPSFLYER
							| EventLoggerFactory.EVENT_LOG_CHANNEL_GOOGLE | EventLoggerFactory.EVENT_LOG_CHANNEL_VALUEPOTION);
			mEventLogger.setUseDefaultCategoryName(true);
			
		}
		
		/**
		 * Every logEvent overload forwards to the matching logger call with the stored application
		 * context; the overloads differ only in event type, value and extras.
		 */
		public void logEvent (TEvent event)
		{
			mEventLogger.log(mContext, event);
		}
		
		public void logEvent (String event)
		{
			mEventLogger.log(mContext, event);
		}
		
		public void logEvent (TEvent event, double value)
		{
			mEventLogger.log(mContext, event, value);
		}
		
		public void logEvent (String event, double value)
		{
			mEventLogger.log(mContext, event, value);
		}
		
		public void logEvent (TEvent event, Bundle extras)
		{
			mEventLogger.log(mContext, event, extras);
		}
		
		public void logEvent (String event, Bundle extras)
		{
			mEventLogger.log(mContext, event, extras);
		}
		
		public void logEvent (TEvent event, double value, Bundle extras)
		{
			mEventLogger.log(mContext, event, value, extras);
		}
		
		public void logEvent (String event, double value, Bundle extras)
		{
			mEventLogger.log(mContext, event, value, extras);
		}
		
		/**
		 * The lifecycle methods use the context the caller passes rather than the stored one.
		 */
		public void onActivateApp(Context context){
			mEventLogger.activate(context);
		}
		
		public void onDeactivateApp(Context context){
			mEventLogger.deactivate(context);
		}
		
		public void onActivityStart(Context context, String activity){
			mEventLogger.logActivityStart(context, activity);
		}
		
		public void onActivityEnd(Context context){
			mEventLogger.logActivityEnd(context);
		}
		
		public void onSocialLogin(String method)
		{
			mEventLogger.logSocialLogin(mContext, method);
		}
		
		public void onConsumeCredits(String id, String name, double value)
		{
			mEventLogger.logConsumeCredits(mContext , id, name, value);
		}
		
		public void onCharacterCreation(String character)
		{
			mEventLogger.logCharacterCreation(mContext, character);
		}
		
		public void onCompleteTutorial(String contentId, boolean success)
		{
			mEventLogger.logCompleteTutorial(mContext, contentId, success);
		}
		
		public void onPurchaseItem(String contentId, String contentType, int itemCount, double price,
				String currency) {
			mEventLogger.logPurchase(mContext, contentId, contentType, itemCount, price, currency);
		}
		
		public void onUseItem(String contentId, String contentType, double price,
				String currency){
			mEventLogger.logUseItem(mContext, contentId, contentType, price, currency);
		}
		
		public void onAchieveLevel(int level)
		{
			mEventLogger.logAchieveLevel(mContext, level);
		}
		
		public void onUnlockAchievement(String id, String achievementName, String description)
		{
			mEventLogger.logUnlockAchievement(mContext, id, achievementName, description);
		}
		
		/**
		 * A top-up is recorded as a purchase with fixed content id "1" and type "gamecredits", so
		 * only count, price and currency vary between top-ups.
		 */
		public void onTopup(int itemCount, double price, String currency){
			mEventLogger.logPurchase(
					mContext, "1", "gamecredits", itemCount, price, currency);
		}
		
		public void onLogin(String userId, String category){
			mEventLogger.logLogin(mContext, userId, category);
		}
		
		public void onLogout(String userId, String category){
			mEventLogger.logLogout(mContext, userId, category);
		}
		
		public void onRegistration(String method){
			mEventLogger.logCompleteRegistration(mContext, method);
		}
		
		public void onInvite(String referralId, String itemId, String description){
			mEventLogger.logInvite(mContext, referralId, itemId, description);
		}
		
		public void onBook(String itemId, String category, double price, String currency){
			mEventLogger.logBook(mContext, itemId, category, price, currency);
		}
		
		public void onEngage(String itemId, String category, String description){
			mEventLogger.logEngage(mContext, itemId, category, description);
		}
		
		public void onReengage(String itemId, String category, String description){
			mEventLogger.logReengage(mContext, itemId, category, description);
		}
		
		/**
		 * Takes several item ids at once; onSelect below does the same.
		 */
		public void onDisplay(String[] itemIds, String category, String description){
			mEventLogger.logDisplay(mContext, itemIds, category, description);
		}
		
		public void onNavigate(String description){
			mEventLogger.logNavigate(mContext, description);
		}
		
		public void onSelect(String[] itemIds, String category){
			mEventLogger.logSelect(mContext, itemIds, category);
		}
	}
}
