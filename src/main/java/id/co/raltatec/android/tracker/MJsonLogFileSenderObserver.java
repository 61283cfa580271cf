package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.TError;

/**
 * Observer of a JJsonLogFileSender: the outcome of one upload of the rotated log files.
 */
public interface MJsonLogFileSenderObserver {

	void onComplete(JJsonLogFileSender aSender, TError aError);
}
