/*
 * Asks the server for the state of one trade, using the same signed request shape as order
 * creation but with req_data holding only trade_id. queryOrder returns the parsed QueryResponse
 * when its status is "ok", and otherwise returns a String describing the failure, so callers must
 * check the runtime type. Each call records a success or failure mark with its elapsed time under
 * "query.order".
 */
package com.brivovia.payment.sdk.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.SignUtil;
import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.http.HttpRequester;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.params.ParamsHelper;
import com.brivovia.payment.sdk.entity.QueryResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQuery {
    private static final String logTag = "OrderQuery";
    private static final String apiUrl = "https://payment.shop.example/sdk/api.htm";
    private static final String serviceName = "com.9game.order.query";

    /**
     * A non-ok status that raises no exception leaves comment as "", and the
     * IllegalBlockSizeException branch does not set it either, so both of those paths return the
     * empty string.
     */
    public static Object queryOrder(String tradeId) {
        String comment = "";
        Logs.d(logTag, "\u5f00\u59cb\u8c03\u7528\u67e5\u8be2\u63a5\u53e3[https://payment.shop.example/sdk/api.htm]....");
        long begin = System.currentTimeMillis();
        HttpRequester client = new HttpRequester();
        // remoteResp starts empty, so a failure raised before a body is read gives a comment
        // ending in "Resp:" with nothing after it.
        String remoteResp = "";
        String result = null;
        Object resp = null;
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("service", serviceName);
            paramMap.put("version", "1.0");
            paramMap.put("app_id", AccountHelper.appId);
            paramMap.put("secure_mode", ParamsHelper.secureMode);
            JSONObject reqData = new JSONObject();
            reqData.put("trade_id", tradeId);
            paramMap.put("req_data", reqData.toString());
            String src = ParamsHelper.buildSignSource(paramMap, null, true);
            Logs.d(logTag, "\u7b7e\u540d\u539f\u59cb\u4e32:" + src);
            String sign = SignUtil.sign(src, AccountHelper.appKey);
            Logs.d(logTag, "\u7b7e\u540d\u7ed3\u679c:" + sign);
            paramMap.put("sign", sign);
            byte[] res = client.request(apiUrl, paramMap);
            if (res == null || res.length <= 0) {
                throw new Exception("Network Error");
            }
            // The decoded body is kept in remoteResp so the catch blocks below can append it to
            // their failure comment.
            remoteResp = new String(res, "UTF-8");
            resp = QueryResponse.parse(remoteResp);
            // The status match ignores case, so "OK" also counts as success.
            if (resp != null && ((QueryResponse)resp).getStatus() != null && ((QueryResponse)resp).getStatus().equalsIgnoreCase("ok")) {
                result = "ok";
            } else {
                result = "response status=" + ((QueryResponse)resp).getStatus();
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = e.getMessage();
            comment = "Unsupport Encoding,Resp:" + remoteResp;
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "no_network";
            comment = "Network Error";
        }
        catch (JSONException e) {
            e.printStackTrace();
            result = e.getMessage();
            comment = "Json Error,Resp:" + remoteResp;
        }
        catch (IllegalBlockSizeException e) {
            Logs.e(logTag, "Fail For:" + e.getMessage());
            result = e.getMessage();
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
            // A message-less exception gives "null,Resp:" followed by the body, because string
            // concatenation renders a null message as "null".
            comment = e.getMessage() + ",Resp:" + remoteResp;
        }
        long take = System.currentTimeMillis() - begin;
        if (TextUtils.isEmpty(result) || !result.equals("ok")) {
            Logs.markFail("query.order", result, take);
            // On failure the parsed response, if any, is discarded and the comment string is
            // returned in its place. For example, the empty-body Exception yields "Network
            // Error,Resp:".
            resp = comment;
        } else {
            Logs.markSuccess("query.order", take);
        }
        return resp;
    }
}
