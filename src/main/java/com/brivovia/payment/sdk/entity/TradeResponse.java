package com.brivovia.payment.sdk.entity;

import org.json.JSONException;

/**
 * An answer whose rsp_data names a trade: the order answers and the query answer.
 */
public class TradeResponse extends ApiResponse {
    private final ResponseBody rsp_data;

    protected TradeResponse(String json) throws JSONException {
        super(json);
        rsp_data = rspData == null ? null : new ResponseBody(ApiResponse.optString(rspData, "trade_id"), ApiResponse.optString(rspData, "pay_status"));
    }

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public static class ResponseBody {
        private final String trade_id;
        private final String pay_status;

        ResponseBody(String trade_id, String pay_status) {
            this.trade_id = trade_id;
            this.pay_status = pay_status;
        }

        public String getTrade_id() {
            return trade_id;
        }

        /** The trade's pay state, given by the query answer. */
        public String getPay_status() {
            return pay_status;
        }
    }
}
