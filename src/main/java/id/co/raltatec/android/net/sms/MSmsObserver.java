package id.co.raltatec.android.net.sms;

import id.co.raltatec.android.common.TError;

/**
 * Hears whether a message sent by JSmsSender left the device and whether it was delivered.
 */
public interface MSmsObserver {
	void OnSending(JSmsSender aSender, TError aError);

	void OnDelivery(JSmsSender aSender, TError aError);
}
