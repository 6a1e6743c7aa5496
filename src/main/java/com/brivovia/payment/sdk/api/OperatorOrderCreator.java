/*
 * Creates an operator order on the payment server and parses the reply into an
 * OperatorOrderResponse. createOrder calls requestOperatorOrder, and calls it once more with the
 * same arguments if the first call returns null. Each attempt builds outer form parameters, nests
 * the order and device fields as a JSON string, signs the whole map with the app key and posts it.
 * Device and account values come from static fields on AccountHelper and ParamsHelper, so those
 * must be set before ordering. Every attempt records a success or failure mark with its elapsed
 * milliseconds under "op.makeorder".
 */
package com.brivovia.payment.sdk.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.SignUtil;
import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.http.HttpRequester;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.params.ParamsHelper;
import com.brivovia.payment.sdk.entity.OperatorOrderResponse;
import com.brivovia.payment.sdk.entity.ProductType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorOrderCreator {
    private static final String logTag = "OperatorOrderCreate";
    private static final String apiUrl = "https://payment.shop.example/sdk/api.htm";
    private static final String serviceName = "com.9game.phone.order.create";

    /**
     * Returns the first non-null response of at most two attempts. A parsed response whose status
     * is not "ok" is still non-null, so it comes back at once without a retry; only an exception
     * or a null parse result leads to the second call.
     */
    public static OperatorOrderResponse createOrder(String productName, String productId, ProductType productType, String originalPrice, String rate, String orderId, String notifyUrl, String backUrl, String currencyId, String attachInfo) {
        OperatorOrderResponse result = requestOperatorOrder(productName, productId, productType, originalPrice, rate, orderId, notifyUrl, backUrl, currencyId, attachInfo);
        if (result != null) {
            return result;
        }
        // A second attempt is made when the first one yields no response.
        result = requestOperatorOrder(productName, productId, productType, originalPrice, rate, orderId, notifyUrl, backUrl, currencyId, attachInfo);
        return result;
    }

    /**
     * resp stays null unless OperatorOrderResponse.parse is reached, so any exception thrown
     * before parsing yields null. The local result string is used only to choose the success or
     * failure mark and is never returned.
     */
    private static OperatorOrderResponse requestOperatorOrder(String productName, String productId, ProductType productType, String originalPrice, String rate, String orderId, String notifyUrl, String backUrl, String currencyId, String attachInfo) {
        Logs.d(logTag, "\u5f00\u59cb\u8c03\u7528\u8fd0\u8425\u5546\u4e0b\u5355\u63a5\u53e3[https://payment.shop.example/sdk/api.htm]....");
        long begin = System.currentTimeMillis();
        HttpRequester client = new HttpRequester();
        String result = null;
        OperatorOrderResponse resp = null;
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("service", serviceName);
            paramMap.put("version", "1.0");
            paramMap.put("app_id", AccountHelper.appId);
            paramMap.put("secure_mode", ParamsHelper.secureMode);
            JSONObject reqData = new JSONObject();
            reqData.put("operator", AccountHelper.operator);
            // The optional fields here and below are put only when non-empty, so the server sees
            // them absent rather than as empty strings. The unconditional fields are always put.
            if (!TextUtils.isEmpty(orderId)) {
                reqData.put("order_id", orderId);
            }
            reqData.put("prd_id", productId);
            // productType must be non-null because getName() is called on it unconditionally.
            reqData.put("prd_type", productType.getName());
            reqData.put("prd_name", productName);
            reqData.put("order_amt", originalPrice);
            if (!TextUtils.isEmpty(rate)) {
                reqData.put("rate", rate);
            }
            reqData.put("sdk_ver", AccountHelper.sdkVersion);
            reqData.put("app_ver", AccountHelper.appVersion);
            // AccountHelper.countryId must already be set, since getId() is called on it.
            reqData.put("country_id", AccountHelper.countryId.getId());
            reqData.put("currency_id", currencyId);
            reqData.put("channel_id", AccountHelper.partnerId);
            if (!TextUtils.isEmpty(notifyUrl)) {
                reqData.put("notify_url", notifyUrl);
            }
            if (!TextUtils.isEmpty(backUrl)) {
                reqData.put("back_url", backUrl);
            }
            if (!TextUtils.isEmpty(attachInfo)) {
                reqData.put("attach_info", attachInfo);
            }
            if (!TextUtils.isEmpty(AccountHelper.phoneNo)) {
                reqData.put("phone", AccountHelper.phoneNo);
            }
            if (!TextUtils.isEmpty(AccountHelper.imsi)) {
                reqData.put("imsi", AccountHelper.imsi);
            }
            if (!TextUtils.isEmpty(AccountHelper.imei)) {
                reqData.put("imei", AccountHelper.imei);
            }
            if (!TextUtils.isEmpty(AccountHelper.mac)) {
                reqData.put("mac", AccountHelper.mac);
            }
            reqData.put("model", AccountHelper.model);
            reqData.put("os", AccountHelper.os);
            reqData.put("os_ver", AccountHelper.osVersion);
            reqData.put("apn_type", AccountHelper.networkType);
            // The JSON travels as one string parameter, so it enters the signature source as a
            // single value next to the outer fields.
            paramMap.put("req_data", reqData.toString());
            // The sign source is built before "sign" is added, so the signature covers service,
            // version, app_id, secure_mode and req_data but not itself; putting sign into the map
            // earlier would change the signed string.
            String src = ParamsHelper.buildSignSource(paramMap, null, true);
            Logs.d(logTag, "\u7b7e\u540d\u539f\u59cb\u4e32:" + src);
            String sign = SignUtil.sign(src, AccountHelper.appKey);
            Logs.d(logTag, "\u7b7e\u540d\u7ed3\u679c:" + sign);
            paramMap.put("sign", sign);
            byte[] res = client.request(apiUrl, paramMap);
            // A null or empty body is turned into a generic Exception so it lands in the final
            // catch, which sets result to "Network Error" and leaves resp null; createOrder then
            // retries.
            if (res == null || res.length <= 0) {
                res = "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5.".getBytes();
                throw new Exception("Network Error");
            }
            String response = new String(res, "UTF-8");
            resp = OperatorOrderResponse.parse(response);
            // A null parse result or a missing status is marked as a failure, but a non-null resp
            // is still returned to the caller as it is.
            if (resp == null || resp.getStatus() == null) {
                result = "Fortumo Order Fail For:Status No OK";
                Logs.e(logTag, "Payment Wall Order Fail For:Status No OK");
            } else {
                if (resp.getStatus().equalsIgnoreCase("ok")) {
                    // The "ok" check ignores case, and on that branch rsp_data is dereferenced to
                    // log the trade id.
                    Logs.d(logTag, "\u8fd0\u8425\u5546\u4e0b\u5355\u5b8c\u6bd5->" + resp.getRsp_data().getTrade_id());
                    result = "ok";
                } else {
                    Logs.e(logTag, "Fortumo Order Fail For:Status No OK");
                    result = "response status=" + resp.getStatus();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = e.getMessage();
            Logs.e(logTag, "Fortumo Order Fail For:Unsupport Encoding");
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            // A protocol failure is recorded under the fixed tag "no_network" instead of the
            // exception message.
            result = "no_network";
            Logs.e(logTag, "Fortumo Order Fail For:Network Error");
        }
        catch (JSONException e) {
            e.printStackTrace();
            result = e.getMessage();
            Logs.e(logTag, "Fortumo Order Fail For:Json Error");
        }
        catch (IllegalBlockSizeException e) {
            Logs.e(logTag, "Fortumo Order Fail For:" + e.getMessage());
            result = e.getMessage();
            e.printStackTrace();
        }
        catch (Exception e) {
            result = e.getMessage();
            Logs.e(logTag, "Fortumo Order Fail For:" + e.getMessage());
            e.printStackTrace();
        }
        long take = System.currentTimeMillis() - begin;
        // Any result other than exactly "ok" is marked as a failure, including null when an
        // exception has no message. For example, begin 1000 and end 1350 record a take of 350 ms.
        if (TextUtils.isEmpty(result) || !result.equals("ok")) {
            Logs.markFail("op.makeorder", result, take);
        } else {
            Logs.markSuccess("op.makeorder", take);
        }
        return resp;
    }
}
