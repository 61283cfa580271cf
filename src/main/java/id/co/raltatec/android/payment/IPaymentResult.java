package id.co.raltatec.android.payment;

import id.co.raltatec.android.common.TError;

/**
 * Receives the outcome of one payment: KErrNone on success, KErrAbort when the user cancelled,
 * any other error with a message to show.
 */
public interface IPaymentResult {
	void onTransactionComplete(TError aError, String aMessage);
}
