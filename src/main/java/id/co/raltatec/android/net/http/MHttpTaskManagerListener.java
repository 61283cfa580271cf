package id.co.raltatec.android.net.http;

/**
 * Receives the outcome of the requests run by a JHttpTaskManager, on the main thread, with the
 * slot index the request was executed on.
 */
public interface MHttpTaskManagerListener {

	void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage);

	void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse);

	void OnCancelled(JHttpTaskManager aManager, int aIndex);
}
