/*
 * Drives one in-app purchase of a single SKU through an IabHelper and reports each step to a
 * listener as a numbered stage with a TError code. getInstance configures the one shared instance,
 * and execute starts setup. A successful setup queries the inventory, which then either launches
 * the purchase flow for the target SKU or reports the purchase already owned. The listener's
 * boolean answer at stages 0, 1 and 4 decides whether the chain goes on, while consumption starts
 * only when the caller calls consumePurchase or consumePendingPurchase. All state sits in the
 * static instance, so a later getInstance replaces the activity, key, SKU, payload and listener
 * that pending callbacks will use.
 */
package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

public class GoogleWalletPaymentExecutor {
	
	/**
	 * Request code handed to launchPurchaseFlow; the hosting activity must pass its result to
	 * handleActivityResult so the helper can match it and finish the purchase.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10001;
	
	private static final String KTag = "GoogleWalletPaymentExecutor";
	
	/**
	 * Created on the first getInstance and reused by every later call.
	 */
	private static GoogleWalletPaymentExecutor mInstance = null;

	private String mBase64PublicKey;
	private String mTargetSku;
	private String mDevPayload;
	/**
	 * Must be non-null before execute, since every stage calls onPaymentState on it; the
	 * getInstance overload without a listener leaves it null until setListener is called.
	 */
	protected IGoogleWalletPaymentListener mListener;

	private Activity mActivity;
	private IabHelper mHelper;
	
	//GOOGLE WALLET PAYMENT HANDLERS
	private IabHelper.OnIabSetupFinishedListener mOnSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult aResult) {
			Log.d(KTag, String.format("onIabSetupFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));
			new SetupRunnable(aResult.isSuccess()).run();
		}
	};

	public class SetupRunnable extends BoolRunnable {
		public SetupRunnable(boolean aBool) {
			super(aBool);
		}
		
		@Override
		public void onRun(final boolean aValue) {
			// Stage 0 reports KErrNone or KErrNotReady; a failed setup stops the chain whatever
			// the listener answers, and a false answer stops it after a successful one.
			final boolean lProceed = mListener.onPaymentState
					(GoogleWalletPaymentExecutor.this, (byte) 0, aValue ? TError.KErrNone : TError.KErrNotReady, null);
			if(aValue && lProceed) mHelper.queryInventoryAsync(mQueryInventoryListener);
		};
	};
	
	protected IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult aResult, Inventory aInventory) {
			Log.d(KTag, String.format("onQueryInventoryFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));
			new QueryInventoryRunnable(aResult.isSuccess(), aInventory).run();
		}
	};
	
	public class QueryInventoryRunnable extends BoolRunnable {
		private final Inventory mInventory;
		public QueryInventoryRunnable(boolean aBool, Inventory aInventory) {
			super(aBool);
			mInventory = aInventory;
		}
		
		@Override
		public void onRun(boolean aValue) {
			// Stage 1 follows the same rule as stage 0: the query must succeed and the listener
			// must return true before the target SKU is looked up.
			final boolean lProceed = mListener.onPaymentState
					(GoogleWalletPaymentExecutor.this, (byte) 1, aValue ? TError.KErrNone : TError.KErrNotReady, null);
			if(aValue && lProceed) {
				// A null inventory counts as nothing owned: stage 4 is reported with KErrNotFound
				// and no purchase, and the purchase flow starts only if the listener returns true.
				if(mInventory == null) {
					Log.d(KTag, "Inventory is null, no pending items to be consumed.");
					if( mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 4, TError.KErrNotFound, null) ) 
						mHelper.launchPurchaseFlow(mActivity, mTargetSku, ACTIVITY_REQUEST_CODE, mOnPurchaseFinished, mDevPayload);
				} else {
					final Purchase lPurchase = mInventory.getPurchase(mTargetSku);
					// Stage 4 reports KErrNotFound with null, or KErrAlreadyExists with the owned
					// Purchase; a false answer ends the chain with no purchase and no further
					// stage.
					if( mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 4, lPurchase == null ? TError.KErrNotFound : TError.KErrAlreadyExists, lPurchase) ) {
						if(lPurchase == null) {
							mHelper.launchPurchaseFlow(mActivity, mTargetSku, ACTIVITY_REQUEST_CODE, mOnPurchaseFinished, mDevPayload);
						} else {
							Log.d(KTag, String.format("Pre Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", lPurchase.getSku(), lPurchase.getOrderId(), lPurchase.getPurchaseTime(), lPurchase.getPurchaseState()));
							// An owned item is not bought again; it is reported as stage 2 with
							// KErrAlreadyExists, so the caller can consume it with
							// consumePendingPurchase.
							new PreConsumeRunnable(true, lPurchase).run();
						}
					}
				}
			}
		};
	};
	
	protected IabHelper.OnIabPurchaseFinishedListener mOnPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult aResult, Purchase aPurchase) {
			Log.d(KTag, String.format("onIabPurchaseFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));
			// A failed or cancelled purchase reaches the listener as stage 2 with KErrCompletion.
			// Consumption is not started here but only when consumePurchase is called.
			if(aResult.isSuccess()) {
				Log.d(KTag, String.format("Pre Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
				// The listener's return value is ignored at stage 2; the chain waits for a consume
				// call.
				mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, TError.KErrNone, aPurchase);
			} else {
				mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, TError.KErrCompletion, aPurchase);
			}
		}
	};
	
	public class PreConsumeRunnable extends BoolRunnable {
		private final Purchase mPurchase;
		public PreConsumeRunnable(boolean aBool, Purchase aPurchase) {
			super(aBool);
			mPurchase = aPurchase;
		}
		
		@Override
		public void onRun(boolean aValue) {
			Log.d(KTag, String.format("PreConsumeRunnable - 1"));
			// The flag picks KErrAlreadyExists when true and KErrCompletion when false; the
			// inventory path always passes true.
			mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, aValue ? TError.KErrAlreadyExists : TError.KErrCompletion, mPurchase);
		}
	}
	
	protected IabHelper.OnConsumeFinishedListener mOnConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase aPurchase, IabResult aResult) {
			Log.d(KTag, String.format("onConsumeFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));
			new ConsumeFinishedRunnable(aResult.isSuccess(), aPurchase).run();
		}
	};
	
	public class ConsumeFinishedRunnable extends BoolRunnable {
		private final Purchase mPurchase;
		public ConsumeFinishedRunnable(boolean aBool, Purchase aPurchase) {
			super(aBool);
			mPurchase = aPurchase;
		}
		
		@Override
		public void onRun(boolean aValue) {
			Log.d(KTag, String.format("ConsumeFinishedRunnable - 1"));
			// Stage 3 result for consumePurchase: KErrNone on success, KErrCompletion on failure.
			mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 3, aValue ? TError.KErrNone : TError.KErrCompletion, mPurchase);
		}
	};
	
	protected IabHelper.OnConsumeFinishedListener mOnPendingConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase aPurchase, IabResult aResult) {
			Log.d(KTag, String.format("mOnPendingConsumeFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));
			new PendingConsumeFinishedRunnable(aResult.isSuccess(), aPurchase).run();
		}
	};
	
	public class PendingConsumeFinishedRunnable extends BoolRunnable {
		private final Purchase mPurchase;
		public PendingConsumeFinishedRunnable(boolean aBool, Purchase aPurchase) {
			super(aBool);
			mPurchase = aPurchase;
		}
		
		@Override
		public void onRun(boolean aValue) {
			// A successful pending consume reports KErrAlreadyExists at stage 3, which tells it
			// apart from the KErrNone of consumePurchase.
			mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 3, aValue ? TError.KErrAlreadyExists : TError.KErrCompletion, mPurchase);
		}
	}
	
	//SINGLETON CONSTRUCTORS
	private GoogleWalletPaymentExecutor() {}
	
	//INITIALIZERS
	private void init(final Activity aActivity, final String aBase64PublicKey, final String aTargetSku, final String aDevPayload, final IGoogleWalletPaymentListener aListener) {
		// No helper exists until execute(), so handleActivityResult and the consume methods throw
		// if called first. An earlier caller's helper is disposed before it is dropped.
		if(mHelper != null) mHelper.dispose();
		mHelper = null;
		mActivity = aActivity;
		mBase64PublicKey = aBase64PublicKey;
		mTargetSku = aTargetSku;
		mDevPayload = aDevPayload;
		mListener = aListener;
	}
	
	//GETTERS
	public final Activity getActivity() {
		return mActivity;
	}

	/**
	 * Each call re-initializes the shared instance, disposing the helper a previous caller's flow
	 * was using.
	 */
	public static GoogleWalletPaymentExecutor getInstance(final Activity aActivity, final String aBase64PublicKey, final String aTargetSku, final String aDevPayload, final IGoogleWalletPaymentListener aListener) {
		if(mInstance == null) {
			mInstance = new GoogleWalletPaymentExecutor();
		}
		mInstance.init(aActivity, aBase64PublicKey, aTargetSku, aDevPayload, aListener);
		return mInstance;
	}
	
	public static GoogleWalletPaymentExecutor getInstance(final Activity aActivity, final String aBase64PublicKey, final String aTargetSku, final String aDevPayload) {
		if(mInstance == null) {
			mInstance = new GoogleWalletPaymentExecutor();
		}
		mInstance.init(aActivity, aBase64PublicKey, aTargetSku, aDevPayload, null);
		return mInstance;
	}
	
	//SETTERS
	public void setListener(final IGoogleWalletPaymentListener aListener) {
		mListener = aListener;
	}
	
	//FUNCTIONALITIES
	public void dispose() {
		Log.d(KTag, "GoogleWalletPaymentExecutor::dispose()");
		if(mHelper != null) mHelper.dispose();
	}
	
	public void execute() {
		Log.d(KTag, "GoogleWalletPaymentExecutor::execute()");
		// Each call builds a new helper from the activity and key given to the most recent
		// getInstance, after disposing the one an earlier call built.
		if(mHelper != null) mHelper.dispose();
		mHelper = new IabHelper(mActivity, mBase64PublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(mOnSetupFinishedListener);
	}
	
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Returns whether the helper handled this result; for the purchase request code it is the
		// path by which mOnPurchaseFinished is reached.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void consumePurchase(final Purchase aPurchase) {
		Log.d(KTag, String.format("Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
		// The outcome arrives asynchronously at mOnConsumeFinished and is reported as stage 3.
		mHelper.consumeAsync(aPurchase, mOnConsumeFinished);
	}
	
	public void consumePendingPurchase(final Purchase aPurchase) {
		Log.d(KTag, String.format("Consuming pending purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
		// Uses the pending listener so success comes back as stage 3 with KErrAlreadyExists
		// instead of KErrNone.
		mHelper.consumeAsync(aPurchase, mOnPendingConsumeFinished);
	}

}
