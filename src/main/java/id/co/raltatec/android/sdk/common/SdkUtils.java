package id.co.raltatec.android.sdk.common;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.sdk.resources.R;

public final class SdkUtils {

    private static final String TAG = "SdkUtils";

    /**
     * Translates a server message key into its localized string resource ("server_" + key).
     *
     * @param aText Text to be translated
     * @return Translated text, the input text if no resource matches, "" for empty input, or null without context
     */
    public static String TranslateEnId(Context context, String aText) {
        // The checks run in order: no context gives null, then null or empty text gives "". Only
        // then is a lookup tried.
        String oTranslation;

        if (context == null) {
            oTranslation = null;
        } else if (aText == null) {
            oTranslation = "";
        } else if (aText.length() == 0) {
            oTranslation = "";
        } else {
            oTranslation = aText;
            try {
                // identify the message id that matches the text
                final String oResourceKey = "server_" + aText;
                final int oMessageId = ViewUtil.getStringId(R.class, oResourceKey);
                // If no resource matches, the lookup throws. The catch below logs it and returns
                // aText unchanged.
                final String oMessage = context.getString(oMessageId);
                if (oMessage != null) {
                    oTranslation = oMessage;
                }
            } catch (Exception e) {
                Log.w(TAG, String.format("Encountered error translating '%s'.", aText), e);
            }
        }

        return oTranslation;
    }
}
