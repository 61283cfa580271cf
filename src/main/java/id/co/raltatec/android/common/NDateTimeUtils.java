package id.co.raltatec.android.common;

/**
 * Date and time helpers.
 */
public class NDateTimeUtils {

	private NDateTimeUtils() {
	}

	/**
	 * The current time in milliseconds since the Unix epoch.
	 */
	public static long GetCurrentDateTime() {
		return System.currentTimeMillis();
	}
}
