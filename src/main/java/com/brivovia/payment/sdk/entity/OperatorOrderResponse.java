/*
 * Answer to an operator order. TradeResponse parses its status, trade_id and pay_status, and parse
 * alone builds one.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;

public class OperatorOrderResponse extends TradeResponse {
    private OperatorOrderResponse(String json) throws JSONException {
        super(json);
    }

    public static OperatorOrderResponse parse(String json) throws JSONException {
        return new OperatorOrderResponse(json);
    }
}
