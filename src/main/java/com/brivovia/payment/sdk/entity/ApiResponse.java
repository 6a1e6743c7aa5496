package com.brivovia.payment.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every answer of the payment API holds: its status and, for some services, rsp_data.
 */
public class ApiResponse {
    private final String status;
    protected final JSONObject rspData;

    protected ApiResponse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        status = root.isNull("status") ? null : root.getString("status");
        rspData = root.optJSONObject("rsp_data");
    }

    public String getStatus() {
        return status;
    }

    /** Returns the value of key, or null when it is absent. */
    static String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
