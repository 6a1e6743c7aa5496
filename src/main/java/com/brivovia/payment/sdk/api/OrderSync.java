/*
 * Reports an order's notification status to the server with a signed request whose req_data
 * carries trade_id and the status name. syncNotifyStatus returns true only when the reply's status
 * is "ok", ignoring case. Outcomes are written as detail logs in the form
 * "oid=...&rs=...&desc=..." and marked under "sync.order.normal" with their elapsed time.
 */
package com.brivovia.payment.sdk.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.SignUtil;
import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.http.HttpRequester;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.params.ParamsHelper;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.SyncResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSync {
    private static final String serviceName = "com.9game.notify.sync";
    private static final String logTag = "OrderSync";
    private static final String apiUrl = "https://payment.shop.example/sdk/api.htm";

    /**
     * orderId is sent as trade_id. notifyStatus must be non-null because getName() is called on it
     * unconditionally.
     */
    public static boolean syncNotifyStatus(String orderId, NotifyStatus notifyStatus) {
        Logs.d(logTag, "\u5f00\u59cb\u901a\u77e5\u72b6\u6001\u540c\u6b65\u63a5\u53e3[https://payment.shop.example/sdk/api.htm]....");
        long begin = System.currentTimeMillis();
        HttpRequester client = new HttpRequester();
        String result = null;
        boolean succ = false;
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("service", serviceName);
            paramMap.put("version", "1.0");
            paramMap.put("app_id", AccountHelper.appId);
            paramMap.put("secure_mode", ParamsHelper.secureMode);
            JSONObject reqData = new JSONObject();
            reqData.put("trade_id", orderId);
            reqData.put("notify_status", notifyStatus.getName());
            paramMap.put("req_data", reqData.toString());
            String src = ParamsHelper.buildSignSource(paramMap, null, true);
            Logs.d(logTag, "\u7b7e\u540d\u539f\u59cb\u4e32:" + src);
            String sign = SignUtil.sign(src, AccountHelper.appKey);
            Logs.d(logTag, "\u7b7e\u540d\u7ed3\u679c:" + sign);
            paramMap.put("sign", sign);
            byte[] res = client.request(apiUrl, paramMap);
            if (res == null || res.length <= 0) {
                // A null or empty body is reported as no network rather than raised as an exception.
                Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Fail For Network Error");
                // This result is marked as a failure and the method returns false; no retry
                // happens here.
                result = "no_network";
            } else {
                // The raw body is logged inside its own try block so a failure while converting or
                // logging it cannot abort the sync. This log uses the platform default charset,
                // while parsing below uses UTF-8.
                try {
                    Logs.w(logTag, "Sync Result,oid=" + orderId + "&rs=Resp&desc=Remote Server Resp:" + new String(res));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                String response = new String(res, "UTF-8");
                SyncResponse resp = SyncResponse.parse(response);
                Logs.d(logTag, "\u901a\u77e5\u72b6\u6001\u540c\u6b65\u5b8c\u6bd5." + resp.getStatus());
                if (resp != null && resp.getStatus() != null && resp.getStatus().equalsIgnoreCase("ok")) {
                    result = "ok";
                    // The success detail log is written only on the "ok" branch; a non-ok status
                    // writes no detail line and is visible only through the failure mark.
                    Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Succ&desc=Sync Success");
                } else {
                    result = "response status:" + resp.getStatus();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = e.getMessage();
            Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Sync Fail For:Unsupport Encoding");
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "no_network";
            Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Sync Fail For:Network Occur Error");
        }
        catch (JSONException e) {
            e.printStackTrace();
            result = e.getMessage();
            Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Sync Fail For:Json Error");
        }
        catch (IllegalBlockSizeException e) {
            result = e.getMessage();
            e.printStackTrace();
            Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
            Logs.logDetail(logTag, "Sync Result", "oid=" + orderId + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
        }
        long take = System.currentTimeMillis() - begin;
        // succ becomes true only here, so an exception, an empty body or a non-ok status all
        // return false.
        if (TextUtils.isEmpty(result) || !result.equals("ok")) {
            Logs.markFail("sync.order.normal", result, take);
        } else {
            Logs.markSuccess("sync.order.normal", take);
            succ = true;
        }
        return succ;
    }
}
