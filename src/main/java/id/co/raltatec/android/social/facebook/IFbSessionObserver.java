package id.co.raltatec.android.social.facebook;

import id.co.raltatec.android.common.TError;

/**
 * Hears the outcome of NFbUtils.Login: KErrNone with the access token, or an error with null.
 */
public interface IFbSessionObserver {
	void onAuthenticate(TError aError, String aAccessToken);
}
