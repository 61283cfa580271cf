package id.co.raltatec.android.net.http;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs HTTP requests in a fixed number of independent slots, indexed from 0. A request is stored
 * in a slot with SetPckg and started with Execute; slots run concurrently, and the listener hears
 * of each on the main thread with the slot index.
 */
public class JHttpTaskManager {

	private static final String KTag = "JHttpTaskManager";

	/** Connect timeout in milliseconds used by Execute(int, boolean). */
	public static final int KDefaultConnectTimeout = 15000;
	/** Read timeout in milliseconds used by Execute(int, boolean). */
	public static final int KDefaultReadTimeout = 30000;

	private final MHttpTaskManagerListener iListener;
	private final JHttpRequest[] iRequests;
	private final JAsyncHttpTask[] iTasks;

	public JHttpTaskManager(int aSlotCount, MHttpTaskManagerListener aListener) {
		iListener = aListener;
		iRequests = new JHttpRequest[aSlotCount];
		iTasks = new JAsyncHttpTask[aSlotCount];
	}

	/**
	 * Stores the request that the next Execute of slot aIndex sends.
	 */
	public void SetPckg(int aIndex, JHttpRequest aRequest) {
		iRequests[aIndex] = aRequest;
	}

	/**
	 * Sends the request of slot aIndex with the default timeouts.
	 */
	public void Execute(int aIndex, boolean aCancelRunning) {
		Execute(aIndex, aCancelRunning, KDefaultConnectTimeout, KDefaultReadTimeout);
	}

	/**
	 * Sends the request of slot aIndex.
	 * @param aCancelRunning when true, a request of that slot still running is cancelled first
	 * (its listener hears OnCancelled); when false it goes on and reports as well.
	 * @param aConnectTimeout connect timeout in milliseconds
	 * @param aReadTimeout read timeout in milliseconds
	 */
	public void Execute(final int aIndex, boolean aCancelRunning, int aConnectTimeout, int aReadTimeout) {
		JHttpRequest request = iRequests[aIndex];
		if (aCancelRunning && iTasks[aIndex] != null
				&& iTasks[aIndex].getStatus() != AsyncTask.Status.FINISHED) {
			iTasks[aIndex].cancel(true);
		}

		MAsyncHttpTaskListener taskListener = new MAsyncHttpTaskListener() {
			@Override
			public void OnProgress(JAsyncHttpTask aTask, double aPercentage) {
				if (iListener != null) iListener.OnProgress(JHttpTaskManager.this, aIndex, aPercentage);
			}

			@Override
			public void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse) {
				if (iListener != null) iListener.OnComplete(JHttpTaskManager.this, aIndex, aResponse);
			}

			@Override
			public void OnCancelled(JAsyncHttpTask aTask) {
				if (iListener != null) iListener.OnCancelled(JHttpTaskManager.this, aIndex);
			}
		};

		JAsyncHttpTask task;
		if (request instanceof JHttpPostRequest) {
			task = new JAsyncHttpPostTask((JHttpPostRequest) request, taskListener);
		} else {
			task = new JAsyncHttpGetTask((JHttpGetRequest) request, taskListener);
		}
		task.SetTimeouts(aConnectTimeout, aReadTimeout);
		iTasks[aIndex] = task;
		Log.d(KTag, "Execute - slot " + aIndex + ": " + request.Url());
		// Slots run side by side, so each task gets a thread of the pool rather than the serial
		// executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
