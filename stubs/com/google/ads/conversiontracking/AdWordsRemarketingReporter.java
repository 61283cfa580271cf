// Stand-in for the AdWords remarketing reporter (not the real SDK): each report is written to android.util.Log under "AdWordsRemarketingReporter".
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
	private static final String KTag = "AdWordsRemarketingReporter";

	public static void reportWithConversionId(Context aContext, String aConversionId, Map<String, Object> aCustomParameters) {
		Log.i(KTag, "reportWithConversionId " + aConversionId + " " + new TreeMap<String, Object>(aCustomParameters));
	}
}
