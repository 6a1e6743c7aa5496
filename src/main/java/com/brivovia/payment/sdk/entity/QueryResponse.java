/*
 * Answer to an order query; TradeResponse parses it, and getPay_status gives the trade's pay
 * state.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;

public class QueryResponse extends TradeResponse {
    private QueryResponse(String json) throws JSONException {
        super(json);
    }

    public static QueryResponse parse(String json) throws JSONException {
        return new QueryResponse(json);
    }
}
