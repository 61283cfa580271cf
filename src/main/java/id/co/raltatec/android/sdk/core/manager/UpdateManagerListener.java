package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Hears the outcome of UpdateManager's client update check; aInfo is null on errors.
 */
public interface UpdateManagerListener {
	void onUpdateInformationReceived(TError aError, SUpdateInformation aInfo);
}
