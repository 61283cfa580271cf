// Stand-in for the AdWords conversion tracking SDK (not the real SDK): each report is written to android.util.Log under "AdWordsConversionReporter".
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	private static final String KTag = "AdWordsConversionReporter";

	public static void reportWithConversionId(Context aContext, String aConversionId, String aLabel, String aValue, boolean aRepeatable) {
		Log.i(KTag, "reportWithConversionId " + aConversionId + " label=" + aLabel + " value=" + aValue + " repeatable=" + aRepeatable);
	}
}
