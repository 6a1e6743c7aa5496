/*
 * Chrome client for the payment WebView. On the first progress report it shows a non-cancellable
 * loading dialog, dismisses it once progress passes 80, and tells a BridgeWebView when it has
 * reached the back page on one of the listed hosts. It answers page popups with a new WebView that
 * shares this same client, and it cancels every JavaScript prompt. File picking runs through the
 * hosting Activity: chooseFile keeps the page's callback in uploadMessage until the Activity
 * passes the picked Uri to onFileChosen. The Context given to the constructor must be an Activity
 * for chooseFile, which casts it.
 */
package com.brivovia.payment.sdk.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.res.StringRes;
import com.brivovia.payment.lib.ui.DialogUtil;

public class BridgeChromeClient extends WebChromeClient {
    public static final String TAG = "BridgeChromeClient";
    /**
     * The hosting Activity must check for this request code in onActivityResult before calling
     * onFileChosen.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;

    private ProgressDialog progressDialog = null;
    /**
     * Set once and never reset, so each client instance builds the loading dialog at most once;
     * popups that share this client get no dialog of their own.
     */
    private boolean dialogShown = false;
    private Context context;
    /**
     * Holds only the latest pending callback. A second chooseFile call before a result arrives
     * replaces the first one, and the first is then never answered.
     */
    private ValueCallback<Uri> uploadMessage;

    public BridgeChromeClient(Context context) {
        super();
        this.context = context;
    }

    private void scrollToY(final WebView webview, final int y) {
        webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                webview.scrollTo(0, y);
                Log.e("WebView", "jumpToY");
            }
        }, 300);
    }

    public void chooseFile(ValueCallback<Uri> uploadMsg) {
        // Defaults to any MIME type and no capture hint.
        this.chooseFile(uploadMsg, "*/*");
    }

    public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.chooseFile(uploadMsg, acceptType, "");
    }

    /**
     * Starts the system picker for acceptType from the Activity this client was made with. The
     * Activity's onActivityResult for FILE_CHOOSER_REQUEST hands the pick to onFileChosen.
     */
    public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Stored before the picker starts so that onFileChosen can reach it when the Activity
        // result comes back.
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        ((Activity) context).startActivityForResult(intent, FILE_CHOOSER_REQUEST);
    }

    /**
     * Hands the picked file, or null when the pick was cancelled, to the page.
     */
    public void onFileChosen(Uri result) {
        // Cleared after delivery, so each callback receives exactly one value and any later
        // onFileChosen call does nothing.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onCloseWindow(android.webkit.WebView)
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onCreateWindow(android.webkit.WebView, boolean, boolean, android.os.Message)
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(context);

        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Sharing this client gives popup windows the same prompt cancelling and back-page
        // detection as the main view.
        newWebView.setWebChromeClient(this);

        // WebView passes a WebViewTransport in resultMsg.obj; setting the new view on it and
        // sending the message hands that view to the page's window.open call.
        final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        // Runs on the new view too, because it does not go through BridgeWebView.initSettings.
        WebViewUtil.removeJsInterfaces(newWebView);
        webSettings.setSavePassword(false);
        // Returning true tells WebView that a window was supplied through the transport.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onJsPrompt(android.webkit.WebView, java.lang.String, java.lang.String, java.lang.String, android.webkit.JsPromptResult)
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // Cancelling and returning true means no dialog is shown and the page's prompt() call gets
        // null.
        result.cancel();
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        // If the context is null or no dialog could be built, the method returns early, skips
        // super and leaves dialogShown false, so the next progress report tries again.
        if (!dialogShown) {
            if (context == null) {
                return;
            }
            progressDialog = DialogUtil.showProgressDialog(context, "", StringRes.get("loadWeb"), null);
            if (progressDialog == null) {
                return;
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            dialogShown = true;
        }
        // Strictly greater than 80: progress 85 dismisses the dialog, while progress 80 leaves it
        // up.
        if (progress > 80 && progressDialog != null) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Nulled after dismissing so that later reports skip this block.
                    progressDialog = null;
                }
            } catch (Exception e) {
                Logs.w(TAG, "user close the webViewPage too fast");
            }
        }
        // Checked on every progress report. The parsed host must equal a listed host exactly, and
        // the URL must contain "back.htm" anywhere. The repeat calls are harmless because
        // onWebViewReady fires its callback only once.
        if (view != null && view.getUrl() != null) {
            String url = view.getUrl();
            for (String host : WebViewUtil.ALLOWED_HOSTS) {
                if (host.equals(Uri.parse(url).getHost()) && url.contains(WebViewUtil.BACK_PAGE) && view instanceof BridgeWebView) {
                    ((BridgeWebView) view).onWebViewReady(view);
                }
            }
        }

        super.onProgressChanged(view, progress);
    }
}
