/*
 * A WebViewClient that logs navigation and resource loads and decides how link navigations are
 * handled. tel: links open the dialer, and other URLs are either loaded in the same WebView here
 * or left to the WebView, depending on the hit-test type of what was touched.
 */
package com.brivovia.payment.sdk.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.payment.lib.logger.Logs;

public class BridgeWebViewClient extends WebViewClient {
    private static final String TAG = "BridgeWebViewClient";
    protected Context context;

    public BridgeWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logs.d(TAG, " url = " + url + " isReload = " + isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logs.d("onLoadResource", url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logs.d(TAG, "shouldOverrideUrlLoading url = " + url);
        boolean override = true;
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                // NEW_TASK lets the dialer start from a context that is not an Activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logs.w(TAG, "Error dialing " + url + ": " + e.toString());
            }
            // tel: URLs are consumed even when no dialer exists and only a warning is logged.
            return true;

        }
        WebView.HitTestResult hr = view.getHitTestResult();
        if (hr != null) {
            int type = hr.getType();
            // A tapped anchor is loaded here and true is returned. UNKNOWN_TYPE is loaded here yet
            // returns false. Any other type returns false and lets the WebView proceed, and a null
            // hit result loads the URL and returns true. For example, tapping an image link
            // (SRC_IMAGE_ANCHOR_TYPE) falls into the final else branch.
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                view.loadUrl(url);
            } else if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                view.loadUrl(url);
                override = false;
            } else {
                override = false;
            }
        } else {
            view.loadUrl(url);
        }
        return override;
    }

}
