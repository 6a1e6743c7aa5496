/*
 * Answer to a notify-status sync; only ApiResponse's status is read, and parse builds it.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;

public class SyncResponse extends ApiResponse {
    private SyncResponse(String json) throws JSONException {
        super(json);
    }

    public static SyncResponse parse(String json) throws JSONException {
        return new SyncResponse(json);
    }
}
