/*
 * Wraps the Facebook session for login, logout and token checks. Login first logs out if this
 * class recorded an earlier login. It then opens the active session with a callback that saves the
 * access token and reports it to the observer, or reports a host-unreachable or general error with
 * a null token. onActivityResult passes activity results on to the active session.
 */
package id.co.raltatec.android.social.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

import id.co.raltatec.android.common.TError;

import java.net.UnknownHostException;

public class NFbUtils {
	
	/**
	 * Shared by all callers; it is set only once the callback sees an opened session, and cleared
	 * by Logout.
	 */
	private static boolean mLoggedIn = false;
	// --------------------------------------------
	// / [[ Constructor ]]
	private NFbUtils() {}
	
	public static void Login(final Activity aActivity, final IFbSessionObserver aObserver) {
		
		if (mLoggedIn) {
			Logout(aActivity);
		}
		Session.openActiveSession(aActivity, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (exception == null) {
					// With no exception but a session that is not open, the observer is not called
					// at all.
					if (session.isOpened()) {
						final String accessToken = session.getAccessToken();
						JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accessToken);
						aObserver.onAuthenticate(TError.KErrNone, accessToken);
						mLoggedIn = true;
					}
				} else if (exception instanceof UnknownHostException) {
					aObserver.onAuthenticate(TError.KErrHostUnreach, null);
				} else {
					aObserver.onAuthenticate(TError.KErrGeneral, null);
				}
			}
		});
	}
	
	public static void Logout(Activity aActivity)
	{
		Session s = Session.getActiveSession();
		if (s != null) {
			if (!s.isClosed()) {
				s.closeAndClearTokenInformation();
			}
		}
		else { // If there is no Active Session
			// With no active session, a fresh one is made active and closed at once, so its token
			// information is cleared too.
			Session newSession = new Session(aActivity);
			Session.setActiveSession(newSession);
			newSession.closeAndClearTokenInformation();
		}
		JFbSharedPreferencesManager.getInstance(aActivity).clearAccessToken();
		
		mLoggedIn = false;
	}
	
	public static void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData)
	{
		Session s = Session.getActiveSession();
		if (s != null) {
			s.onActivityResult(aActivity, aRequestCode, aResultCode, aData);
		}
	}
	
	public static String getAccessToken(Activity aActivity)
	{
		return JFbSharedPreferencesManager.getInstance(aActivity).loadAccessToken();
	}
	
	public static boolean isLoggedIn(Activity aActivity) {
		// The result comes from the stored token rather than mLoggedIn, so the two can disagree.
		return !getAccessToken(aActivity).isEmpty();
	}
}
