package id.co.raltatec.android.net.gcm;

import id.co.raltatec.android.common.TError;

/**
 * Observer pattern to provide the returning of GCM ID.
 *
 */
public interface MAsyncGcmRegistrationTaskListener {

	/**
	 * Callback function to be called by JAsyncGcmRegistrationTask class when
	 * the GCM ID has been retrieved
	 * 
	 * @param aTask
	 *            the task that has initiated the this event. This is needed for
	 *            comparing the task with the task that has been initiated.
	 * @param aError
	 *            the error code during retrieving the GCM ID. Value of
	 *            TError.KErrNone means that there is no error occurs.
	 * @param aId
	 *            the GCM ID is retrieved. Will be null if an error occurs.
	 */
	public void OnGcmIdRetrieved(JAsyncGcmRegistrationTask aTask,
			TError aError, String aId);

}
