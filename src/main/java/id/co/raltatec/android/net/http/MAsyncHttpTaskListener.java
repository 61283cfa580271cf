package id.co.raltatec.android.net.http;

/**
 * Receives the outcome of a JAsyncHttpTask, on the main thread.
 */
public interface MAsyncHttpTaskListener {

	/**
	 * @param aPercentage the fraction of the body received so far, 0..1
	 */
	void OnProgress(JAsyncHttpTask aTask, double aPercentage);

	void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse);

	void OnCancelled(JAsyncHttpTask aTask);
}
