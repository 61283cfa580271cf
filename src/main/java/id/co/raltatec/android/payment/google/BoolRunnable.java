package id.co.raltatec.android.payment.google;

/**
 * A Runnable that hands the boolean given at construction to onRun.
 */
public abstract class BoolRunnable implements Runnable {

	private final boolean mValue;

	public BoolRunnable(boolean aValue) {
		mValue = aValue;
	}

	@Override
	public void run() {
		onRun(mValue);
	}

	public abstract void onRun(boolean aValue);
}
