/*
 * Holds shared constants for the payment pages and a helper that strips JavaScript interfaces that
 * some WebView versions register on their own.
 */
package com.brivovia.payment.sdk.bridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public class WebViewUtil {

    public static final String BACK_PAGE = "back.htm";
    public static final String[] ALLOWED_HOSTS = { "payment.shop.example", "devpay.shop-dev.example", "payment.shop-local.example",
            "pay.shop-test.example", "pay.shop-test2.example" };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void removeJsInterfaces(WebView webView) {
        if (webView == null)
            return;
        // removeJavascriptInterface exists only from API 11 onward, so older devices and a null
        // view return without any change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;
        // remove the backdoor JavaScript invocation interfaces.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }
}
