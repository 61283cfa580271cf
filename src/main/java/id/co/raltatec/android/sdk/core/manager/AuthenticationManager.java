/*
 * Authenticates the stored token against the server and reports the outcome through the listener
 * given at construction. authenticateMgTokenL reads the token from SharedPreferencesManager and
 * answers at once when the token is null or empty. Otherwise it hands a request to mHttpManager,
 * and the reply arrives asynchronously in OnComplete. OnComplete validates and parses the reply,
 * then maps the server's error number onto a TError. Results reach the caller only through
 * onAuthenticated.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;

import java.nio.channels.NotYetBoundException;

public class AuthenticationManager implements MHttpTaskManagerListener {

	private static final String KTag = "AuthenticationManager";

	private Context mContext;
	private AuthenticationManagerListener mAuthListener;
	/**
	 * Constructed with this object as its listener, so completion and progress for the request
	 * queued under index 0 come back to OnComplete and OnProgress below.
	 */
	private JHttpTaskManager mHttpManager = new JHttpTaskManager(1, this);

	public AuthenticationManager(Context aContext,
			AuthenticationManagerListener aListener) {
		mContext = aContext;
		mAuthListener = aListener;
	}

	public void authenticateMgTokenL() {
		Log.d(KTag, "authenticateMgTokenL - start");
		// The listener is the only result channel, so without one the call fails with
		// NotYetBoundException before any token is read or request made.
		if (mAuthListener == null) {
			Log.d(KTag, "authenticateMgTokenL - mAuthListener is null");
			
			throw new NotYetBoundException();
		}

		String mg_token = SharedPreferencesManager.getInstance(mContext)
				.loadMgToken();
		Log.d(KTag, "authenticateMgTokenL - mg_token loaded");
		// Missing and empty tokens are reported synchronously with different codes, KErrNotFound
		// and KErrBadDescriptor, and no request is sent for either.
		if (mg_token == null) {
			Log.d(KTag, "authenticateMgTokenL - mg_token is null");
			mAuthListener.onAuthenticated(TError.KErrNotFound, "", null);			
		} else if(mg_token.length() == 0) {
			Log.d(KTag, "authenticateMgTokenL - mg_token.length is 0");
			mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
		} else {
			Log.d(KTag, "authenticateMgTokenL - sending request");
			// The token goes into the request built by MgSdkRequestFactory; its answer is handled
			// later in OnComplete.
			mHttpManager.SetPckg(0,
					MgSdkRequestFactory.GetMgTokenAuthenticationRequestPckg(
							mContext, mg_token));
			mHttpManager.Execute(0, true);
		}
	}

	/**
	 * Accepts any response object with a non-negative status code and non-null content;
	 * application-level failure is judged afterwards from the parsed error field, not here.
	 */
	protected boolean validateResponse(JHttpResponse aResponse) {
		boolean is_response_valid = false;
		
		if (aResponse == null) {
			Log.d(KTag, "aResponseCode - response is null");
		} else {
			int status_code = aResponse.StatusCode();
			Log.d(KTag, "aResponseCode - status code: " + status_code);
			if (status_code >= 0) {
				if (aResponse.Content() != null) {
					Log.d(KTag, "content: " + new String(aResponse.Content()));
					is_response_valid = true;
				}
			}
		}		
		
		return is_response_valid;
	}
	
	// Implementations of MHttpTaskManagerListener
	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex,
			JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");
		
		boolean is_response_valid = validateResponse(aResponse);
		
		if (!is_response_valid) {
			// A transport-level or parse failure is reported as KErrBadDescriptor, the same code
			// used for an empty stored token.
			mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
		} else {
			AuthenticationResponse taResponse = MgSdkResponseParser
					.ToAuthenticationResponse(aResponse.Content());
			if (taResponse == null) {
				mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);			
			} else {
				int err = taResponse.getError();
				// Server error numbers are narrowed: KErrAccessDenied and KErrUnknown pass
				// through, and any other non-zero number becomes KErrGeneral. For example, a reply
				// carrying KErrNotFound's number reaches the listener as KErrGeneral.
				if (err != TError.KErrNone.Number()) {
					if (err == TError.KErrAccessDenied.Number()) {
						mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
					} else if (err == TError.KErrUnknown.Number()) {
						mAuthListener.onAuthenticated(TError.KErrUnknown, "", null);
					} else {
						mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);						
					}
				} else {
					Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: "	+ taResponse.getError());
					Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + taResponse.getMessage());
										
					SMember member = taResponse.getMember();
					// A success reply without a member is reported as KErrCorrupt, not as success.
					if (member == null) {
						Log.d(KTag, "member==null");
						mAuthListener.onAuthenticated(TError.KErrCorrupt, "", null);
					} else {
						// For a login that came through Click & Play, the member's temporary-guest
						// flag is replaced by the one stored for Click & Play before the member is
						// handed on.
						if (SharedPreferencesManager.getInstance(mContext).loadIsLoginFromClickAndPlay())
							member.setIsTemporaryGuest(SharedPreferencesManager.getInstance(mContext).loadClickAndPlayIsTemporaryGuest());
						
						mAuthListener.onAuthenticated(TError.KErrNone, taResponse.getMessage(), member);
					}
				}
			}
		}
	}

	/**
	 * Cancellation sends nothing to mAuthListener, so a caller waiting on onAuthenticated gets no
	 * callback in that case.
	 */
	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex,
			double aPercentage) {
		Log.d(KTag, "OnProgress - aPercentage: " + aPercentage);
	}

}
