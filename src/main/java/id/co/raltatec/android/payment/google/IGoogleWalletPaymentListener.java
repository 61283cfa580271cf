package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * Hears each stage of a Google Wallet payment (0 setup, 1 inventory, 4 owned check, 2 purchase,
 * 3 consume); returning false stops the chain.
 */
public interface IGoogleWalletPaymentListener {
	boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase);
}
