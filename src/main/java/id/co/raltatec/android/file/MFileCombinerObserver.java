package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Observer of a JFileCombiner.
 */
public interface MFileCombinerObserver {

	/**
	 * @param aBytes the combined content; null unless aError is KErrNone
	 */
	void onComplete(JFileCombiner aCombiner, TError aError, byte[] aBytes);
}
