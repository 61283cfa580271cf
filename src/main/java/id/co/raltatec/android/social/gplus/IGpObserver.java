package id.co.raltatec.android.social.gplus;

import id.co.raltatec.android.common.TError;

/**
 * Hears the outcome of NGpUtils.login: KErrNone with the access token.
 */
public interface IGpObserver {
	void onAuthenticate(TError aError, String aAccessToken);
}
