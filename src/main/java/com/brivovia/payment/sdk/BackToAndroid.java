package com.brivovia.payment.sdk;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.sdk.bridge.WebViewUtil;

import java.util.Arrays;

/**
 * The JavaScript interface "App" of the payment page: each call from a page on an allowed host
 * reaches the app's callback, on the view's thread.
 */
public class BackToAndroid {
    private final WebView view;
    private final ABSCallBack payCallback;
    private final ABSCallBack closeCallback;
    private final ABSCallBack noticeCallback;

    public BackToAndroid(WebView view, ABSCallBack payCallback, ABSCallBack closeCallback, ABSCallBack noticeCallback) {
        this.view = view;
        this.payCallback = payCallback;
        this.closeCallback = closeCallback;
        this.noticeCallback = noticeCallback;
    }

    @JavascriptInterface
    public void pay() {
        callFromAllowedPage(payCallback);
    }

    @JavascriptInterface
    public void close() {
        callFromAllowedPage(closeCallback);
    }

    @JavascriptInterface
    public void notice() {
        callFromAllowedPage(noticeCallback);
    }

    /** Page calls come on a background thread; the page's URL can only be read on the view's. */
    private void callFromAllowedPage(final ABSCallBack callBack) {
        view.post(new Runnable() {
            @Override
            public void run() {
                String url = view.getUrl();
                if (url != null && Arrays.asList(WebViewUtil.ALLOWED_HOSTS).contains(Uri.parse(url).getHost())) {
                    callBack.call();
                }
            }
        });
    }
}
