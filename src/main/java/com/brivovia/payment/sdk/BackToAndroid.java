package com.brivovia.payment.sdk;

import android.webkit.JavascriptInterface;

import com.brivovia.payment.imp.ABSCallBack;

/**
 * The JavaScript interface "App" of the payment page: each page call reaches the app's callback.
 */
public class BackToAndroid {
    private final ABSCallBack payCallback;
    private final ABSCallBack closeCallback;
    private final ABSCallBack noticeCallback;

    public BackToAndroid(ABSCallBack payCallback, ABSCallBack closeCallback, ABSCallBack noticeCallback) {
        this.payCallback = payCallback;
        this.closeCallback = closeCallback;
        this.noticeCallback = noticeCallback;
    }

    @JavascriptInterface
    public void pay() {
        payCallback.call();
    }

    @JavascriptInterface
    public void close() {
        closeCallback.call();
    }

    @JavascriptInterface
    public void notice() {
        noticeCallback.call();
    }
}
