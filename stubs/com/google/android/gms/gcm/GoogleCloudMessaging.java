// Stand-in for Google Cloud Messaging of Play services (not the real SDK): registration answers an id made from the sender ids, and each call is written to android.util.Log under "GoogleCloudMessaging".
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static final String KTag = "GoogleCloudMessaging";
	private final String mPackageName;

	private GoogleCloudMessaging(Context aContext) {
		mPackageName = aContext.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context aContext) {
		return new GoogleCloudMessaging(aContext);
	}

	public String register(String... aSenderIds) throws IOException {
		if (aSenderIds.length == 0 || TextUtils.isEmpty(aSenderIds[0])) {
			throw new IOException("No sender id");
		}
		String id = "gcm:" + mPackageName + ":" + TextUtils.join(",", aSenderIds);
		Log.i(KTag, "register " + TextUtils.join(",", aSenderIds) + " -> " + id);
		return id;
	}
}
