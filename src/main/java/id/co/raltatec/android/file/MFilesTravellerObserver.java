package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Observer of a JFilesTraveller.
 */
public interface MFilesTravellerObserver {

	void onStart(JFilesTraveller aTraveller);

	/**
	 * A chunk of file aIndex, or the separator before it. Only the first aLength bytes of aContent
	 * belong to it, and the array may be reused once this returns.
	 */
	void onTravelling(JFilesTraveller aTraveller, int aIndex, byte[] aContent, int aLength);

	void onFinish(JFilesTraveller aTraveller, TError aError);
}
