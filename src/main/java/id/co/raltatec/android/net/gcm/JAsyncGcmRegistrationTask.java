package id.co.raltatec.android.net.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import id.co.raltatec.android.common.TError;

import java.io.IOException;

/**
 * Asynchronous task to register the device to Google Cloud Messaging.
 *
 */
public class JAsyncGcmRegistrationTask extends AsyncTask<Void, Double, JAsyncGcmRegistrationTask.SGcmPckg> {

	/**
	 * Carries the result from the background thread to onPostExecute: an error code, and the id
	 * only when the error is KErrNone.
	 */
	protected class SGcmPckg {
		public TError iError;

		public String iId;

		public SGcmPckg() {
			iError = TError.KErrNone;
			iId = null;
		}

		public SGcmPckg(TError aError, String aId) {
			iError = aError;
			iId = aId;
		}
	}

	protected Context iContext;
	private String iProjectNumber;

	protected MAsyncGcmRegistrationTaskListener iListener;

	/**
	 * Constructor.
	 * 
	 * @param aContext
	 *            the original context from the user.
	 * @param aProjectNumber
	 *            Google Project Number used as the GCM sender id.
	 * @param aListener
	 *            the listener that will catch back the returning GCM ID. Can
	 *            be null.
	 */
	public JAsyncGcmRegistrationTask(Context aContext, String aProjectNumber,
			MAsyncGcmRegistrationTaskListener aListener) {
		this.iContext = aContext;
		this.iProjectNumber = aProjectNumber;
		this.iListener = aListener;
	}

	/**
	 * Constructor.
	 * 
	 * @param aContext
	 *            the original context from the user.
	 * @param aProjectNumber
	 *            Google Project Number used as the GCM sender id.
	 */
	public JAsyncGcmRegistrationTask(Context aContext, String aProjectNumber) {
		this.iContext = aContext;
		this.iProjectNumber = aProjectNumber;
	}

	/**
	 * Fluent interface.
	 * 
	 * Assign a listener to listen back the GCM ID.
	 * 
	 * @param aListener
	 *            The listener that will be called back when GCM ID has been
	 *            retrieved.
	 * @return this instance
	 */
	public JAsyncGcmRegistrationTask SetListener(
			MAsyncGcmRegistrationTaskListener aListener) {
		// The listener is read only when the task finishes, so it must be set before then. Returns
		// this so calls can be chained.
		this.iListener = aListener;
		return this;
	}

	@Override
	protected SGcmPckg doInBackground(Void... params) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(iContext);
		String regId = null;

		try {
			// register is a blocking network call, which is why it runs in doInBackground.
			regId = gcm.register(iProjectNumber);
		} catch (IOException e) {
			// A network failure is reported as KErrCouldNotConnect with no id.
			return new SGcmPckg(TError.KErrCouldNotConnect, null);
		}

		// A null id without an exception becomes KErrCorrupt, so a KErrNone result always carries
		// an id.
		if (regId == null) {
			return new SGcmPckg(TError.KErrCorrupt, null);
		}
		else {
			return new SGcmPckg(TError.KErrNone, regId);
		}
	}

	@Override
	protected void onPostExecute(SGcmPckg aGcmPckg) {
		// With no listener the result is dropped. This runs on the UI thread.
		if (iListener != null) {
			iListener.OnGcmIdRetrieved(this, aGcmPckg.iError, aGcmPckg.iId);
		}
	}

}
