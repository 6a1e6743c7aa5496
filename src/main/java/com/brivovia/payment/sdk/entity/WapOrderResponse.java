/*
 * Answer to a wap order; TradeResponse reads its status and trade_id, and parse alone builds one.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;

public class WapOrderResponse extends TradeResponse {
    private WapOrderResponse(String json) throws JSONException {
        super(json);
    }

    public static WapOrderResponse parse(String json) throws JSONException {
        return new WapOrderResponse(json);
    }
}
