package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Helpers about the host application and the device.
 */
public class NAppUtils {

	private NAppUtils() {
	}

	/**
	 * The host application's version code, or 0 when it cannot be read.
	 */
	public static int GetVersionCode(Context aContext) {
		try {
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String GetPackageName(Context aContext) {
		return aContext.getPackageName();
	}

	public static String GetDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The device's ANDROID_ID, left-padded with '0' to at least 4 characters ("0000" when the
	 * device has none), so callers can always take its last 4 characters.
	 */
	public static String GetAndroidId(Context aContext) {
		String id = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) id = "";
		while (id.length() < 4) {
			id = "0" + id;
		}
		return id;
	}
}
