package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Hears the outcome of AuthenticationManager's token check: the member is non-null only with
 * KErrNone.
 */
public interface AuthenticationManagerListener {
	void onAuthenticated(TError aError, String aMessage, SMember aMember);
}
