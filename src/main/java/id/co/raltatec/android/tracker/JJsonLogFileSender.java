/*
 * Uploads the rotated log files as one JSON array over HTTP and reports the outcome to an
 * observer. execute takes a semaphore shared by every instance. A file combiner then joins the
 * matching files with commas, and its callback wraps the result in brackets, adds a signed
 * Authorization header and posts it through a one-slot task manager. The HTTP listener turns the
 * response into a TError, notifies the observer and releases the semaphore. The lock is therefore
 * held from execute until one of these callbacks ends.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.JFileCombiner;
import id.co.raltatec.android.file.MFileCombinerObserver;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;

public class JJsonLogFileSender {
	
	private static final String KTag = "JJsonLogFileSender";
	
	private JFileCombiner				mFileCombiner;
	private Context						mContext;
	private MJsonLogFileSenderObserver	mObserver;
	private String						mLogBaseFilename;
	/**
	 * One permit for the whole process, so at most one upload runs at a time across all senders.
	 * The permit taken in execute is given back only inside the callbacks below.
	 */
	private static Semaphore			mMutex = new Semaphore(1);				// shared by all instances
	private JHttpTaskManager			mHttpManager;
	
	/**
	 * Runs when the combiner finishes. Every early exit releases the permit itself, because no
	 * HTTP callback will follow to do it.
	 */
	private MFileCombinerObserver		mFileCombinerObserver = new MFileCombinerObserver() {
		@Override public void onComplete(JFileCombiner aCombiner, TError aError, byte[] aBytes) {
			// combining failed
			if (aError != TError.KErrNone) {
				// The failure is reported only when an observer exists, but the permit is released
				// either way.
				if (mObserver != null) {
					Log.d(KTag, "Something is wrong - aError: " + aError.Number());
					mObserver.onComplete(JJsonLogFileSender.this, aError);
				}
				mMutex.release();
				return;
			}
			
			// result is null
			if (aBytes == null) {
				Log.d(KTag, "Null bytes content found");
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				}
				mMutex.release();
				return;
			}
			
			// result is empty
			if (aBytes.length == 0){
				Log.d(KTag, "Zero bytes content found");
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				}
				mMutex.release();
				return;
			} 

			// result is found
			// formats the content
			String content = new String(aBytes);
			
			// sends the content
			String authorization = generateAuthorizationValue();
			// The combiner joined the files with commas, so brackets make a JSON array. For
			// example, files holding {x},{y} and {z} combine to {x},{y},{z} and are sent as
			// [{x},{y},{z}].
			try {
				content = String.format("[%s]", content);
				Log.d(KTag, "Combining complete. Sending with content: " + content);
				JHttpRequest req = new JHttpPostRequest(mUrl, content.getBytes("UTF-8"));
				req.AdditionalHeaders().put("Authorization", authorization);
				Log.d(KTag, "Combining complete. Sending with authorization header");
				// Slot 0 is the manager's only slot, since it was built with a capacity of one.
				// From here the permit stays taken until the HTTP listener reports back.
				mHttpManager.SetPckg(0, req);
				mHttpManager.Execute(0, false, 500, 1000);
			} catch (UnsupportedEncodingException e) {
				Log.d(KTag, "Unsupported Encoding Exception raised");
				mMutex.release();
			}			
		}
	};

	/**
	 * Ends the upload started from the combiner callback. Each finishing path reports a TError to
	 * the observer, if any, and releases the shared permit.
	 */
	private MHttpTaskManagerListener	mHttpManagerObserver = new MHttpTaskManagerListener() {
		@Override 		public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
			if (mObserver != null) {
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCancel);
			}
			mMutex.release();
		}

		@Override 		public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
		}

		@Override 		public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
			if (aResponse == null) {
				Log.d(KTag, "mHttpManagerObserver::OnComplete - aResponse is null");
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
				}
				mMutex.release();
				return;
			}
			Log.d(KTag, "mHttpManagerObserver::OnComplete - aResponse.StatusCode(): " + aResponse.StatusCode());
			
			// a refused upload or a transport failure (a negative TError number) is not a success
			if (aResponse.StatusCode() < 200 || aResponse.StatusCode() > 299) {
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrGeneral);
				}
				mMutex.release();
				return;
			}
			
			if (aResponse.Content() == null) {
				Log.d(KTag, "mHttpManagerObserver::OnComplete - aResponse.Content() is null");
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
				}
				mMutex.release();
				return;
			}
			String content = new String(aResponse.Content());
			Log.d(KTag, "mHttpManagerObserver::OnComplete - aResponse.Content(): " + content);
			
			int error = 0;
			Gson gson = new Gson();
			try {
				// The body only has to parse as a BaseResponse, since its fields are not read. An
				// empty body makes Gson return null, which is reported as KErrNotFound. Malformed
				// JSON throws JsonSyntaxException and is reported as KErrCorrupt.
				BaseResponse br = gson.fromJson(content, BaseResponse.class);
				if (br == null) {
					Log.d(KTag, "exception occurs because of the resulting gson object is null.");
					if (mObserver != null) {
						mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNotFound);
					}
					mMutex.release();
					return;
				}
			} catch (JsonSyntaxException e) {
				Log.d(KTag, "exception occurs because of: " + e.getMessage());
				if (mObserver != null) {
					mObserver.onComplete(JJsonLogFileSender.this, TError.KErrCorrupt);
				}
				mMutex.release();
				return;
			}
			
			Log.d(KTag, "mHttpManagerObserver::OnComplete - error code: " + error);
			if (mObserver != null) {
				mObserver.onComplete(JJsonLogFileSender.this, TError.KErrNone);
			}
			mMutex.release();
		}
	};
	
	private final String				mUrl;
	
	/**
	 * Only stores the settings and builds the one-slot task manager wired to the HTTP listener;
	 * nothing is combined or sent until execute.
	 */
	public JJsonLogFileSender(Context aContext, String aLogBaseFilename, String aUrl, MJsonLogFileSenderObserver aObserver) {
		mContext = aContext;
		mLogBaseFilename = aLogBaseFilename;
		mUrl = aUrl;
		mObserver = aObserver;
		
		mHttpManager = new JHttpTaskManager(1, mHttpManagerObserver);
	}

	/**
	 * Concatenates the identifiers in a fixed order, with the literal Android before the time and
	 * a fixed literal at the end, and passes the string to NCryptoUtils.Md5.
	 */
	private static String generateSignature(String aPackageName, int aVersionCode, String aDeviceId, String aAndroidId, long aUnixTime) {
		String concat = String.format("%s%d%s%sAndroid%dSIGNATURE_SALT", aPackageName, aVersionCode, aDeviceId, aAndroidId, aUnixTime);
		return NCryptoUtils.Md5(concat);
	}
	
	/**
	 * Collects package name, version code, device model, Android ID and current time, and writes
	 * them as semicolon-separated key=value pairs with the signature last. A null signature is
	 * written as the text null, ending e.g. in tim=1700;sig=null.
	 */
	private String generateAuthorizationValue() {
		String aid = NAppUtils.GetPackageName(mContext);
		int ver = NAppUtils.GetVersionCode(mContext);
		String did = NAppUtils.GetDeviceModel();
		String uid = NAppUtils.GetAndroidId(mContext);
		long tim = NDateTimeUtils.GetCurrentDateTime();
		String sig = generateSignature(aid, ver, did, uid, tim);		
		return String.format("aid=%s;ver=%d;did=%s;uid=%s;osv=Android;tim=%d;sig=%s", aid, ver, did, uid, tim, (sig == null) ? "null" : sig);
	}
	
	/**
	 * Blocks the caller until any earlier upload has released the permit. The pattern is the base
	 * name, a dot and one or more digits, so it matches log.1 or log.12 but not the live file log.
	 */
	public void execute() {
		mMutex.acquireUninterruptibly();
		mFileCombiner = new JFileCombiner(mContext, mFileCombinerObserver, mLogBaseFilename + "[\\.][0-9]+", ",");
		mFileCombiner.execute();
	}
}
