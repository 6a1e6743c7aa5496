/*
 * Parses the auth answer's JSON into an immutable tree. ApiResponse reads status and the raw
 * rsp_data object, this class wraps rsp_data in a ResponseBody, and that turns each price_info
 * element into a PriceInfo. A missing piece becomes null at its own level. Malformed JSON, or an
 * element or value of the wrong type, throws JSONException out of parse.
 */
package com.brivovia.payment.sdk.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's auth answer, which the app caches in SdkData.authResponse; it carries the price
 * list.
 */
public class AuthResponse extends ApiResponse {
    private final ResponseBody rsp_data;

    private AuthResponse(String json) throws JSONException {
        super(json);
        // A missing rsp_data gives a null body. An rsp_data of {} gives a body whose list is null,
        // which the tests expect to publish as an empty product list.
        rsp_data = rspData == null ? null : new ResponseBody(rspData.optJSONArray("price_info"));
    }

    /**
     * The only way to build one; the JSONException from bad input is passed to the caller.
     */
    public static AuthResponse parse(String json) throws JSONException {
        return new AuthResponse(json);
    }

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public static class ResponseBody {
        private List<PriceInfo> price_info;

        ResponseBody(JSONArray prices) throws JSONException {
            if (prices != null) {
                price_info = new ArrayList<PriceInfo>();
                for (int i = 0; i < prices.length(); ++i) {
                    // Every element must be a JSON object; any other element throws and aborts the
                    // whole parse.
                    price_info.add(new PriceInfo(prices.getJSONObject(i)));
                }
            }
        }

        /** Null when the answer has no price_info. */
        public List<PriceInfo> getPrice_info() {
            return price_info;
        }

        /**
         * One product's price. price, rate, type and ext_info are optional and null when absent.
         */
        public static class PriceInfo {
            private final String prd_id;
            private final String name;
            private final String currency_id;
            private final Double price;
            private final Double rate;
            private final ProductType type;
            private final String ext_info;

            PriceInfo(JSONObject json) throws JSONException {
                prd_id = ApiResponse.optString(json, "prd_id");
                name = ApiResponse.optString(json, "name");
                currency_id = ApiResponse.optString(json, "currency_id");
                // isNull covers both a missing key and JSON null. getDouble also accepts numeric
                // strings, so 6 and "6" both give 6.0.
                price = json.isNull("price") ? null : json.getDouble("price");
                rate = json.isNull("rate") ? null : json.getDouble("rate");
                // getString coerces the number 2 to "2", so type is always kept as text.
                type = json.isNull("type") ? null : new ProductType(json.getString("type"));
                ext_info = ApiResponse.optString(json, "ext_info");
            }

            public String getPrd_id() {
                return prd_id;
            }

            public String getName() {
                return name;
            }

            public String getCurrency_id() {
                return currency_id;
            }

            public Double getPrice() {
                return price;
            }

            public Double getRate() {
                return rate;
            }

            public ProductType getType() {
                return type;
            }

            public String getExt_info() {
                return ext_info;
            }
        }
    }
}
