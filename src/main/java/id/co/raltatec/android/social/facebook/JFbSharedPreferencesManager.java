package id.co.raltatec.android.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook access token in the app's private shared preferences. loadAccessToken gives
 * "" when no token is stored, never null.
 */
public class JFbSharedPreferencesManager {
	private static final String KName = "id.co.raltatec.android.social.facebook.shared_prefs";
	private static final String KAccessToken = KName + ".access_token";
	private static JFbSharedPreferencesManager mInstance = null;
	private Context mContext;
	private SharedPreferences mSharedPrefs;

	private JFbSharedPreferencesManager(Context aContext) {
		mContext = aContext;
		mSharedPrefs = aContext.getSharedPreferences(KName, Context.MODE_PRIVATE);
	}

	/**
	 * Bound to the application context; a new application context gets a new instance.
	 */
	public static JFbSharedPreferencesManager getInstance(Context aContext) {
		Context appContext = aContext.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new JFbSharedPreferencesManager(appContext);
		}
		return mInstance;
	}

	public void saveAccessToken(String aAccessToken) {
		mSharedPrefs.edit().putString(KAccessToken, aAccessToken).apply();
	}

	public void clearAccessToken() {
		mSharedPrefs.edit().remove(KAccessToken).apply();
	}

	public String loadAccessToken() {
		String token = mSharedPrefs.getString(KAccessToken, "");
		return (token == null) ? "" : token;
	}
}
