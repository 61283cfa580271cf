// Stand-in for the Mimopay payment SDK (not the real SDK). It reaches no payment service: every
// payment is reported as failed on the main thread, unless a test has called payNextWith, which
// sets the result of the next payment only.
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Mimopay {
	private static final String KTag = "Mimopay";
	private static String sNextInfo;
	private static String[] sNextParams;
	private static String sLastCall;

	private final MimopayInterface mCallback;
	private final String mTransactionId;
	private boolean mGateway;

	public Mimopay(Context aContext, String aEmailOrUserId, String aMerchantCode, String aProductName,
			String aTransactionId, String aStagingKey, String aGatewayKey, String aCurrency,
			MimopayInterface aCallback) {
		mCallback = aCallback;
		mTransactionId = aTransactionId;
	}

	/** Test side: the next payment ends with this status and these parameters. */
	public static synchronized void payNextWith(String aInfo, String... aParams) {
		sNextInfo = aInfo;
		sNextParams = aParams;
	}

	/** Test side: the last payment asked for, e.g. "executeTopup(smartfren,CODE) gateway=false". */
	public static synchronized String lastCall() {
		return sLastCall;
	}

	/** Test side: forgets any result set and the last call. */
	public static synchronized void reset() {
		sNextInfo = null;
		sNextParams = null;
		sLastCall = null;
	}

	public void enableGateway(boolean aEnable) {
		mGateway = aEnable;
	}

	public void enableLog(boolean aEnable) {
	}

	public void executeUPointAirtime() {
		execute("executeUPointAirtime()");
	}

	public void executeUPointAirtime(String aAmount, String aPhoneNumber, boolean aShowUi) {
		execute("executeUPointAirtime(" + aAmount + "," + aPhoneNumber + ")");
	}

	public void executeXLAirtime() {
		execute("executeXLAirtime()");
	}

	public void executeXLAirtime(String aAmount, String aPhoneNumber, boolean aShowUi) {
		execute("executeXLAirtime(" + aAmount + "," + aPhoneNumber + ")");
	}

	public void executeTopup(String aChannel, String aVoucherCode) {
		execute("executeTopup(" + aChannel + "," + aVoucherCode + ")");
	}

	public void executeXLHrn(String aVoucherCode) {
		execute("executeXLHrn(" + aVoucherCode + ")");
	}

	private void execute(String aCall) {
		final String info;
		final ArrayList<String> params;
		synchronized (Mimopay.class) {
			sLastCall = aCall + " gateway=" + mGateway;
			if (sNextInfo != null) {
				info = sNextInfo;
				params = new ArrayList<String>(Arrays.asList(sNextParams));
			} else {
				info = "ERROR";
				params = new ArrayList<String>(Arrays.asList("ErrorConnectingToMimopayServer"));
			}
			sNextInfo = null;
			sNextParams = null;
		}
		Log.d(KTag, sLastCall + " txn=" + mTransactionId + " -> " + info + " " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onReturn(info, params);
			}
		});
	}
}
