// Stand-in for the Facebook Android SDK 3.x Session (not the real SDK): a session opens only for
// the user that the run has supplied with supplySignedInUser (standing for the player signing in
// on Facebook's login screen) and fails otherwise. The status callback is posted to the main
// thread, as the real SDK calls it later.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession = null;
	private static String sSignedInUserToken = null;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken = null;

	public Session(Context aContext) {
	}

	/** The player signs in on Facebook and the SDK grants aAccessToken; null signs nobody in. */
	public static void supplySignedInUser(String aAccessToken) {
		sSignedInUserToken = aAccessToken;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session aSession) {
		sActiveSession = aSession;
	}

	public static Session openActiveSession(Activity aActivity, boolean aAllowLoginUi,
			final StatusCallback aCallback) {
		final Session session = new Session(aActivity);
		setActiveSession(session);
		final String token = sSignedInUserToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					session.mAccessToken = token;
					session.mState = SessionState.OPENED;
					aCallback.call(session, session.mState, null);
				} else {
					session.mState = SessionState.CLOSED_LOGIN_FAILED;
					aCallback.call(session, session.mState, new Exception("No Facebook user signed in"));
				}
			}
		});
		return session;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public boolean onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mState = SessionState.CLOSED;
	}
}
