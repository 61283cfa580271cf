package id.co.raltatec.android.social.gplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import id.co.raltatec.android.common.TError;

import java.io.IOException;

@SuppressLint("NewApi")
public class NGpUtils {
	private static String TAG = "NGpUtils";
	private static String SCOPE_BASE = "oauth2:server:client_id:";
	private static String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
	private static String SCOPE = SCOPE_BASE + CLIENT_ID;
	private static Activity mActivity;
	private static IGpObserver mObserver;

	/**
	 * One request code serves both the sign-in resolution intent and the token consent intent.
	 */
	public static final int RC_SIGN_IN = 0;
	private static final String SAVED_PROGRESS = "sign_in_progress";
	private static final int DIALOG_PLAY_SERVICES_ERROR = 0;

	// GoogleApiClient wraps our service connection to Google Play services and
	// provides access to the users sign in state and Google APIs.
	private static GoogleApiClient mGoogleApiClient;

	// We use mSignInProgress to track the sign in state.
	// mSignInProgress can be one of three values:
	//
	// STATE_DEFAULT: The default state, or the state after sign in has
	// completed.
	// STATE_SIGN_IN: A resolution intent could not be sent, so we reconnect
	// to get an up to date connection result.
	// STATE_IN_PROGRESS: This state indicates that we have started an intent to
	// resolve an error, and so we should not start further intents.
	private static int mSignInProgress;

	// Used to store the PendingIntent most recently returned by Google Play
	// services.
	private static PendingIntent mSignInIntent;

	// Used to store the error code most recently returned by Google Play
	// services.
	private static int mSignInError;

	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;

	private static boolean mLoggedIn = false;

	private NGpUtils() {
	}

	@SuppressLint("NewApi")
	public static GoogleApiClient login(Activity aActivity, IGpObserver aObserver) {
		Log.d(TAG, "start login...");
		mActivity = aActivity;
		mObserver = aObserver;
		// A fresh client is built on every login. The callbacks below read the static fields set
		// here.
		mGoogleApiClient = buildGoogleApiClient(mActivity);
		mGoogleApiClient.connect();
		return mGoogleApiClient;
	}

	private static GoogleApiClient buildGoogleApiClient(Activity act) {
		return new GoogleApiClient.Builder(act)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnectionSuspended(int cause) {
						Log.i(TAG, "onConnectionSuspended: " + cause);
					}

					@Override
					public void onConnected(Bundle connectionHint) {
						Log.i(TAG, "onConnected");

						// Retrieve profile information of the signed in user.
						Person currentUser = Plus.PeopleApi
								.getCurrentPerson(mGoogleApiClient);
						String email = Plus.AccountApi
								.getAccountName(mGoogleApiClient);

						// With no profile, the account is cleared and the client reconnects to try
						// again.
						if (currentUser != null) {
							Log.i(TAG,
									"onConnected: Display Name = "
											+ currentUser.getDisplayName());
							Log.i(TAG, "onConnected: Email = " + email);

							// The token is fetched off the main thread, because
							// GoogleAuthUtil.getToken blocks.
							getAndUseAuthTokenInAsyncTask(email);

							// Indicate that the sign in process is complete.
							mSignInProgress = STATE_DEFAULT;

							mLoggedIn = true;

						} else {
							// No profile available, sign out and connect again
							logout(mActivity);
							mGoogleApiClient.connect();
						}
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						int errorCode = result.getErrorCode();
						Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + errorCode);
						// Errors with code 16 are ignored
						if (errorCode != 16) {

							// Only one resolution runs at a time. While one is in progress, a new
							// failure resolves again only for SIGN_IN_REQUIRED or
							// RESOLUTION_REQUIRED, and it reuses the stored intent.
							if (mSignInProgress != STATE_IN_PROGRESS) {
								// We do not have an intent in progress, so
								// we store the latest error resolution intent
								// and try to resolve it.
								Log.i(TAG,
										"onConnectionFailed: mSignInProgress != STATE_IN_PROGRESS");
								mSignInIntent = result.getResolution();
								mSignInError = result.getErrorCode();

								resolveSignInError();
							} else {
								if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
									resolveSignInError();
								} else if (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
									resolveSignInError();
								}
							}
						}
					}
				}).addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	public static void stop() {
		// Requires a prior login. Unlike reconnect, this does not check for null.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public static void reconnect() {
		// Skips if a connection attempt is already pending.
		if (mGoogleApiClient != null
				&& !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	private static String getAndUseToken(String email) {
		// Starts empty, so every failure path returns "" rather than null. onPostExecute can then
		// test isEmpty alone.
		String token = "";
		try {
			try {
				String scope = "oauth2:https://www.googleapis.com/auth/plus.login"
						+ " profile"
						+ " https://www.googleapis.com/auth/plus.me";
				token = GoogleAuthUtil.getToken(
						mActivity, // Context
						email, // User account
						scope); // Scope for which you need the token
				Log.i(TAG, "onConnected: Token retrieved");

			} catch (UserRecoverableAuthException e) {
				// This probably means that we need to accept these scopes
				// by prompting the user with an intent
				mActivity.startActivityForResult(e.getIntent(), RC_SIGN_IN);
			} catch (IOException e) {
				// Token stays empty
			} catch (GoogleAuthException e) {
				// Token stays empty
			}
		} catch (Throwable e) {
			// Any other failure leaves the token empty
		}
		return token;
	}

	static void getAndUseAuthTokenInAsyncTask(final String email) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String token) {
				Log.i(TAG,
						"Access token retrieved:" + !token.isEmpty());
				// An empty token disconnects the client and reports the failure to the observer.
				if (token.isEmpty()) {
					mGoogleApiClient.disconnect();
					mObserver.onAuthenticate(TError.KErrGeneral, token);
				}
				else {
					mObserver.onAuthenticate(TError.KErrNone, token);	
				}
				
			}

			@Override
			protected String doInBackground(Void... params) {
				return getAndUseToken(email);
			}
		};
		task.execute();
	}

	public static void logout(Activity act) {
		Log.d(TAG, "logout");
		if (mGoogleApiClient != null) {
			// The default account is cleared before disconnecting, so the next connect asks for an
			// account again.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mLoggedIn = false;
		}
	}

	/**
	 * Resolve a sign in error to display the Google Sign In or Grant Access
	 * dialogue from Google Play services to allow the user to progress through
	 * signing in.
	 */
	private static void resolveSignInError() {
		if (mSignInIntent != null) {
			try {
				Log.d(TAG, mSignInIntent.getIntentSender().toString());
				// The state is set before sending, so failures arriving while the dialog is open
				// do not start a second resolution.
				mSignInProgress = STATE_IN_PROGRESS;
				mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.i(TAG, "Sign in intent could not be sent: "
						+ e.getLocalizedMessage());
				// The intent was canceled before it was sent.
				// Attempt to connect to get an up to date connection result.
				mSignInProgress = STATE_SIGN_IN;
				// Reconnecting yields a fresh connection result to resolve.
				mGoogleApiClient.connect();
			}
		} else {
			Log.d(TAG, "Google Play services wasn't able to provide an intent for some error types");
			// The activity must build a dialog for id 0 in onCreateDialog.
			mActivity.showDialog(DIALOG_PLAY_SERVICES_ERROR);
		}
	}

	/**
	 * Reflects only onConnected and logout, not the token result.
	 */
	public static boolean isLoggedIn() {
		return mLoggedIn;
	}
}
