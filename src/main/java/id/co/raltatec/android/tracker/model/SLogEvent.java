/*
 * Holds one log record (timestamp, event name, optional numeric value and optional string
 * parameters) and writes it as JSON text. The constructors copy any parameter map into an array of
 * SLogParam through acceptParams. getParams turns that array back into a map, and toJson joins the
 * fields and each parameter's member into one string.
 */
package id.co.raltatec.android.tracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable log record. toJson writes it by hand, with the params as one object of key/value
 * members.
 */
public final class SLogEvent {
    public SLogEvent(long aTimestamp, String aEvent) {
        mTimestamp = aTimestamp;
        mEvent = aEvent;
        mValue = null;
        mParams = null;
    }

    public SLogEvent(long aTimestamp, String aEvent, Double aValue) {
        mTimestamp = aTimestamp;
        mEvent = aEvent;
        mValue = aValue;
        mParams = null;
    }


    public SLogEvent(long aTimestamp, String aEvent, Map<String, String> aParams) {
        mTimestamp = aTimestamp;
        mEvent = aEvent;
        mValue = null;
        acceptParams(aParams);
    }

    public SLogEvent(long aTimestamp, String aEvent, Double aValue, Map<String, String> aParams) {
        mTimestamp = aTimestamp;
        mEvent = aEvent;
        mValue = aValue;
        acceptParams(aParams);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getEvent() {
        return mEvent;
    }

    public Double getValue() {
        return mValue;
    }

    /**
     * Builds a new HashMap from the array on each call, so changes to it do not reach the record;
     * returns null when no parameters are stored.
     */
    public Map<String, String> getParams() {
        Map<String, String> params;
        if (mParams == null) {
            params = null;
        } else {
            params = new HashMap<>();
            for(SLogParam param : mParams) {
                params.put(param.getKey(), param.getValue());
            }
        }

        return params;
    }

    /**
     * A null map and an empty map both leave mParams null, so getParams returns null even for an
     * empty map. The array follows the map's iteration order.
     */
    private void acceptParams(Map<String, String> aParams) {
        if (aParams == null) {
            mParams = null;
        } else if (aParams.size() == 0) {
            mParams = null;
        } else {
            mParams = new SLogParam[aParams.size()];
            int index = 0;
            for (Map.Entry<String, String> entry : aParams.entrySet()) {
                mParams[index++] = new SLogParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public String toJson() {
        // The timestamp is quoted, so 1500 becomes "ts":"1500",.
        String event = "\"ts\":\"" + mTimestamp + "\",";
        event += "\"event\":" + SLogParam.KJson.toJson(mEvent) + ",";
        // The value is added as text: null gives null and 2.5 gives 2.5.
        event += "\"value\":" + mValue + ",";
        event += "\"params\":{";
        // events created without parameters have no params array
        if (mParams != null) {
            for (int i = 0; i < mParams.length; i++) {
                if (i != 0) {
                    event += ",";
                }
                event += mParams[i].toJson();
            }
        }
        // No outer braces are added, so an event "x" at time 1 with nothing else yields
        // "ts":"1","event":"x","value":null,"params":{}.
        event += "}";

        return event;
    }

    @SerializedName("timestamp") private long mTimestamp;
    @SerializedName("event") private String mEvent;
    @SerializedName("value") private Double mValue;
    @SerializedName("params") SLogParam[] mParams;
}
