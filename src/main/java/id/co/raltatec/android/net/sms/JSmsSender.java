package id.co.raltatec.android.net.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

import id.co.raltatec.android.common.TError;

/**
 * Sends text messages through SmsManager. Between Open and Close it listens for the sent and
 * delivered reports and passes them to its observer.
 */
public class JSmsSender {

	private static final String KTag = "JSmsSender";
	public static final String KActionSent = "id.co.raltatec.android.net.sms.SENT";
	public static final String KActionDelivered = "id.co.raltatec.android.net.sms.DELIVERED";

	private final Context mContext;
	private final MSmsObserver mObserver;
	private boolean mOpen = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			int result = getResultCode();
			Log.d(KTag, "onReceive - " + aIntent.getAction() + " result: " + result);
			if (KActionSent.equals(aIntent.getAction())) {
				mObserver.OnSending(JSmsSender.this, toError(result));
			} else if (KActionDelivered.equals(aIntent.getAction())) {
				mObserver.OnDelivery(JSmsSender.this, toError(result));
			}
		}
	};

	public JSmsSender(Context aContext, MSmsObserver aObserver) {
		mContext = aContext;
		mObserver = aObserver;
	}

	public void Open() {
		if (mOpen) return;
		IntentFilter filter = new IntentFilter(KActionSent);
		filter.addAction(KActionDelivered);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		mOpen = true;
	}

	public void Close() {
		if (!mOpen) return;
		mContext.unregisterReceiver(mReceiver);
		mOpen = false;
	}

	public void Send(JSmsRequest aRequest) {
		try {
			SmsManager.getDefault().sendTextMessage(aRequest.Destination(), null, aRequest.Text(),
					report(KActionSent), report(KActionDelivered));
		} catch (RuntimeException e) {
			// e.g. an empty destination or text, or no permission to send
			Log.e(KTag, "Send failed", e);
			// Reported after Send returns, as the radio reports: the screen shows its sending
			// dialog right after the call, and the result must come after it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mObserver.OnSending(JSmsSender.this, TError.KErrArgument);
				}
			});
		}
	}

	private PendingIntent report(String aAction) {
		Intent intent = new Intent(aAction).setPackage(mContext.getPackageName());
		return PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static TError toError(int aResultCode) {
		switch (aResultCode) {
		case Activity.RESULT_OK:
			return TError.KErrNone;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			return TError.KErrCouldNotConnect;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			return TError.KErrNotReady;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			return TError.KErrCorrupt;
		default:
			return TError.KErrGeneral;
		}
	}
}
