package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;

/**
 * Contains the utility functions for retrieving the data from the manifest.
 */
public class ManifestData extends ManifestReader {
	@SuppressWarnings("unused")
	private static final String DEFAULT_BRAND = "PlatformA";
	@SuppressWarnings("unused")
	private static final String KTag = ManifestData.class.getSimpleName();

	// package name of the SDK, used as prefix of the manifest meta-data keys
	private static final String MG_PACKAGE_NAME = "id.co.raltatec.android.sdk";
	private static String mProductId;
	private static boolean mIsLiveProduct;
	private static String mAppId;
	private static String mAppSecret;
	private static String mGplusLicenseKey;
	private static Integer mPlatformIndex;
	

	/**
	 * The result is cached in a static. A null or empty result is read from the manifest again on
	 * every call.
	 */
	public static String getProductId(Context aContext) {
		if (mProductId == null || mProductId.length() == 0) {
			mProductId = getString(aContext, MG_PACKAGE_NAME + ".PRODUCT_ID");
		}
		return mProductId;
	}

	public static boolean isLiveProduct(Context aContext) {
		// Only true is cached. While the flag is false, every call reads the manifest again.
		if (!mIsLiveProduct) {
			mIsLiveProduct = getBoolean(aContext, MG_PACKAGE_NAME + ".IS_LIVE_PRODUCT");
		}
		return mIsLiveProduct;
	}
	
	public static String getAppId(Context aContext) {
		if (mAppId == null || mAppId.length() == 0) {
			mAppId = getString(aContext, MG_PACKAGE_NAME + ".APP_ID");
		}
		return mAppId;
	}
	
	public static String getAppSecret(Context aContext) {
		if (mAppSecret == null || mAppSecret.length() == 0) {
			mAppSecret = getString(aContext, MG_PACKAGE_NAME + ".APP_SECRET");
		}
		return mAppSecret;
	}

	public static String getGplusLicenseKey(Context aContext) {
		if (mGplusLicenseKey == null || mGplusLicenseKey.length() == 0) {
			mGplusLicenseKey = getString(aContext, MG_PACKAGE_NAME + ".google.plus.LICENSE_KEY");
		}
		return mGplusLicenseKey;
	}
	
	public static SupportedPlatforms.Platform getPlatform(Context aContext) {
		// The index is kept once read; while it is null it is read again. fromValue maps null or
		// any unknown number to the first platform.
		if (mPlatformIndex == null) {
			mPlatformIndex = getInt(aContext, MG_PACKAGE_NAME + ".PLATFORM");
		}
		
		return SupportedPlatforms.getPlatform(SupportedPlatforms.PlatformType.fromValue(mPlatformIndex));
	}
}
