package id.co.raltatec.android.tracker.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public final class SLogParam {
    /** Writes JSON strings for SLogParam and SLogEvent; shared, as Gson is thread-safe. */
    static final Gson KJson = new GsonBuilder().disableHtmlEscaping().create();

    public SLogParam(String aKey, String aValue) {
        mKey = aKey;
        mValue = aValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Emits one "key":"value" member, not an object, for SLogEvent to join with commas. Both are
     * written as JSON strings, escaped, and a null value as null.
     */
    public String toJson() {
        return KJson.toJson(String.valueOf(mKey)) + ":" + KJson.toJson(mValue);
    }

    @SerializedName("key") private String mKey;
    @SerializedName("value") private String mValue;
}
