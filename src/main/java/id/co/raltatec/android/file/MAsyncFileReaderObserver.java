package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Observer of a JAsyncFileReaderTask. onStart and onFinish come on the main thread, onReading on
 * the worker thread.
 */
public interface MAsyncFileReaderObserver {

	void onStart(JAsyncFileReaderTask aTask);

	/**
	 * Only the first aLength bytes of aContent belong to this read, and the array is reused for
	 * the next one.
	 */
	void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength);

	void onFinish(JAsyncFileReaderTask aTask, TError aError);
}
