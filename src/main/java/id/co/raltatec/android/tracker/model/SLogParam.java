package id.co.raltatec.android.tracker.model;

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
     * Emits one "key":"value" member, not an object, for SLogEvent to join with commas.
     */
    public String toJson() {
        return "\"" + mKey + "\":\"" + mValue + "\"";
    }

    @SerializedName("key") private String mKey;
    @SerializedName("value") private String mValue;
}
