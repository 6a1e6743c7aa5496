/*
 * Creates a WAP payment order on the payment server over HTTPS and returns the parsed reply.
 * createOrder calls requestOrder and, when that yields null, calls it once more with the same
 * arguments. requestOrder puts four fixed request fields into a map, adds a JSON req_data built
 * from the caller's arguments and the account and device values held in AccountHelper, and signs
 * the map with the app key. It then posts the map, parses the reply into a WapOrderResponse, and
 * records the outcome and elapsed time through Logs.markSuccess or Logs.markFail.
 */
package com.brivovia.payment.sdk.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.SignUtil;
import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.http.HttpRequester;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.params.ParamsHelper;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.WapOrderResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准的WAP支付订单请求类
 * 
 * @note ssl协议
 * 
 */
public class WapOrder {

	// WAP支付订单

	private static final String SERVICE_NAME = "com.9game.wap.order.create";
	/**
	 * Every attempt posts to this single HTTPS endpoint, which is also echoed in the debug log at
	 * the start of each attempt.
	 */
	private static final String API_URL = "https://payment.shop.example/sdk/api.htm";

	private static final String TAG = "WapOrderCreate";

	/**
	 * WAP支付下单
	 */
	public static WapOrderResponse createOrder(PaymentType paymentType, String productName, String productId, ProductType productType,
			String currencyPrice, String currencyRatio, String orderId, String orderNotifyUrl, String orderFinishUrl,
			String currencyCode, String attachInfo) {
		// Only a null result is retried, and the second attempt sends the same orderId and fields.
		// A parsed reply whose status is not ok comes back to the caller as it is, so callers must
		// check getStatus themselves.
		WapOrderResponse wapResp = requestOrder(paymentType, productName, productId, productType, currencyPrice,
				currencyRatio, orderId, orderNotifyUrl, orderFinishUrl, currencyCode, attachInfo);

		// 请求失败，自动重发一次
		if (wapResp == null) {
			wapResp = requestOrder(paymentType, productName, productId, productType, currencyPrice, currencyRatio,
					orderId, orderNotifyUrl, orderFinishUrl, currencyCode, attachInfo);
		}
		return wapResp;
	}

	/**
	 * Returns null when the body is empty, when parsing yields null, or when an exception is
	 * thrown before parsing. Otherwise it returns whatever WapOrderResponse.parse produced,
	 * whatever its status. statusParam carries the outcome text (ok, a status description or an
	 * exception message) to the mark call at the end.
	 */
	private static WapOrderResponse requestOrder(PaymentType paymentType, String productName, String productId,
			ProductType productType, String currencyPrice, String currencyRatio, String orderId,
			String orderNotifyUrl, String orderFinishUrl, String currencyCode, String attachInfo) {
		String statusParam = "";
		Logs.d(TAG, "开始调用标准WAP支付订单接口[" + API_URL + "]....");
		// Elapsed milliseconds from here cover signing, the HTTP call and parsing.
		final long start = System.currentTimeMillis();
		HttpRequester httpHandler = new HttpRequester();

		WapOrderResponse orderResp = null;
		try {

			// 组装业务参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", SERVICE_NAME); // 接口名称
			params.put("version", "1.0"); // 接口版本
			params.put("app_id", AccountHelper.appId); // 应用id
			params.put("secure_mode", ParamsHelper.secureMode); // 安全接入类型

			// 参数，以JSON字符串形式传送
			JSONObject requestData = new JSONObject();
			// A null paymentType or productType throws a NullPointerException here, which the last
			// catch turns into a null result and a failed mark.
			requestData.put("pay_type", paymentType.getName());
			requestData.put("operator", AccountHelper.operator);
			// Optional fields such as order_id, rate, notify_url, back_url, attach_info and the
			// device identifiers are left out entirely when null or empty, rather than being sent
			// as empty strings.
			if (!TextUtils.isEmpty(orderId)) {
				requestData.put("order_id", orderId);
			}
			requestData.put("prd_id", productId);
			requestData.put("prd_type", productType.getName());
			requestData.put("prd_name", productName);
			requestData.put("order_amt", currencyPrice);
			if (!TextUtils.isEmpty(currencyRatio)) {
				requestData.put("rate", currencyRatio);
			}
			requestData.put("sdk_ver", AccountHelper.sdkVersion);
			requestData.put("app_ver", AccountHelper.appVersion);
			requestData.put("country_id", AccountHelper.countryId.getId());
			requestData.put("currency_id", currencyCode);
			requestData.put("channel_id", AccountHelper.partnerId);
			if (!TextUtils.isEmpty(orderNotifyUrl)) {
				requestData.put("notify_url", orderNotifyUrl);
			}
			if (!TextUtils.isEmpty(orderFinishUrl)) {
				requestData.put("back_url", orderFinishUrl);
			}
			if (!TextUtils.isEmpty(attachInfo)) {
				requestData.put("attach_info", attachInfo);
			}
			if (!TextUtils.isEmpty(AccountHelper.phoneNo)) {
				requestData.put("phone", AccountHelper.phoneNo);
			}
			if (!TextUtils.isEmpty(AccountHelper.imsi)) {
				requestData.put("imsi", AccountHelper.imsi);
			}
			if (!TextUtils.isEmpty(AccountHelper.imei)) {
				requestData.put("imei", AccountHelper.imei);
			}
			if (!TextUtils.isEmpty(AccountHelper.mac)) {
				requestData.put("mac", AccountHelper.mac);
			}
			requestData.put("model", AccountHelper.model);
			requestData.put("os", AccountHelper.os);
			requestData.put("os_ver", AccountHelper.osVersion);
			requestData.put("apn_type", AccountHelper.networkType);
			// The whole business payload travels as one JSON string under req_data, so the
			// signature covers it as a single value.
			params.put("req_data", requestData.toString());

			// 设置签名
			String paramsString = ParamsHelper.buildSignSource(params, null, true);
			Logs.d(TAG, "签名原始串:" + paramsString);
			// The signature source is built before the sign entry exists, so sign is never part of
			// its own input. Any field put into params after this point would be sent but not
			// signed.
			String signString = SignUtil.sign(paramsString, AccountHelper.appKey);
			Logs.d(TAG, "签名结果:" + signString);
			params.put("sign", signString); // 签名

			// http请求
			byte[] res = httpHandler.request(API_URL, params);
			// A null or empty body skips parsing and throws, which lands in the generic catch with
			// the message Network Error.
			if (res != null && res.length > 0) {
				String jsonString = new String(res, "UTF-8");
				orderResp = WapOrderResponse.parse(jsonString);
				if (orderResp != null && orderResp.getStatus() != null) {
					// The status check ignores case, so OK and ok both count as success.
					if (orderResp.getStatus().equalsIgnoreCase("ok")) {
						Logs.d(TAG, "标准WAP支付下单完毕->" + orderResp.getRsp_data().getTrade_id());
						statusParam = "ok";
					} else {
						statusParam = "response status=" + orderResp.getStatus();
						Logs.e(TAG, "Payment Wall Order Fail For:Status No OK");
					}
				} else {
					statusParam = "response status=null";
					Logs.e(TAG, "Payment Wall Order Fail For:Status No OK");
				}
			} else {
				throw new Exception("Network Error");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			statusParam = e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Unsupport Encoding");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Protocol failures from the HTTP client are reported as no_network instead of the
			// exception message.
			statusParam = "no_network";
			Logs.e(TAG, "Payment Wall Order Fail For:Network Error");
		} catch (JSONException e) {
			e.printStackTrace();
			statusParam = e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Json Error");
		} catch (IllegalBlockSizeException e) {
			statusParam = e.getMessage();
			e.printStackTrace();
			Logs.e(TAG, "Payment Wall Order Fail For:" + e.getMessage());
		} catch (Exception e) {
			statusParam = e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:" + e.getMessage());
			e.printStackTrace();
		}
		long useTime = System.currentTimeMillis() - start;
		// Only the exact string ok marks success, and isEmpty also guards against a null exception
		// message.
		if (!TextUtils.isEmpty(statusParam) && statusParam.equals("ok")) {
			Logs.markSuccess("wap.makeorder", useTime);
		} else {
			Logs.markFail("wap.makeorder", statusParam, useTime);
		}
		return orderResp;
	}
}
