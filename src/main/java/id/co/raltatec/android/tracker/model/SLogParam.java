package id.co.raltatec.android.tracker.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public final class SLogParam {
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
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(String.valueOf(mKey)) + ":" + gson.toJson(mValue);
    }

    @SerializedName("key") private String mKey;
    @SerializedName("value") private String mValue;
}
