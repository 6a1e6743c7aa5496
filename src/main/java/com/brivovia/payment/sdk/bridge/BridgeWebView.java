/*
 * A WebView for the payment pages that connects JavaScript bridges to host callbacks. The
 * constructor installs the given chrome and view clients. The set*Callback methods must then run
 * before initSettings, because initSettings hands the pay, close and notice callbacks, as they
 * stand at that moment, to the BackToAndroid object that page scripts see as App. initSettings
 * also enables JavaScript, sets focus and page settings, and strips interfaces the platform
 * registers itself. onWebViewReady fires the pay callback once, and every draw invokes
 * drawCallback.
 */
package com.brivovia.payment.sdk.bridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.sdk.BackToAndroid;

@SuppressLint("ViewConstructor")
public class BridgeWebView extends WebView {

    private ABSCallBack payCallback;// 支付结果回调
    private ABSCallBack closeCallback;// 关闭回调
    private ABSCallBack noticeCallback;// 通知回调

    public ABSCallBack drawCallback;
    public boolean enabled = true;

    PointF touchDown = new PointF();
    PointF touchUp = new PointF();

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initSettings() {
        // Zero asks the WebView for its default initial scale.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        requestFocusFromTouch();
        requestFocus();
        setFocusable(true);

        // On press and release, the listener pulls focus back to the view if it has lost it, so
        // page inputs can receive keys. Returning false leaves the touch to the WebView's own
        // handling.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // if Android 2.1
        if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
        }

        class JsBridge {
        }

        addJavascriptInterface(new JsBridge(), "UCGameSDK");
        // BackToAndroid receives the callback references now, so later setter calls change the
        // fields but not what the bridge already holds.
        addJavascriptInterface(new BackToAndroid(this, payCallback, closeCallback, noticeCallback), "App");

        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportMultipleWindows(true);
        // This runs after both addJavascriptInterface calls and removes only the three
        // platform-named interfaces, so UCGameSDK and App remain available to scripts.
        WebViewUtil.removeJsInterfaces(this);
        webSettings.setSavePassword(false);

    }

    /**
     * Called when the page reaches the back page: reports the finished payment through the pay
     * callback, the first time only.
     */
    public void onWebViewReady(WebView view) {
        // The ready flag turns repeat calls into no-ops, and nothing resets it, so a view reports
        // the payment at most once. payCallback must be set before this first runs.
        if (!ready) {
            ready = true;
            payCallback.call();
        }
    }

    public void setDrawCallback(ABSCallBack drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void setPayCallback(ABSCallBack payCallback) {
        this.payCallback = payCallback;
    }

    public void setCloseCallback(ABSCallBack closeCallback) {
        this.closeCallback = closeCallback;
    }

    public void setNoticeCallback(ABSCallBack noticeCallback) {
        this.noticeCallback = noticeCallback;
    }

    public BridgeWebView(Context context, WebChromeClient chromeClient, WebViewClient webViewClient) {
        super(context);
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(webViewClient);
    }

    private boolean ready = false;

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebView#invalidate()
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // Once the page has content, each invalidate scrolls back to the top-left, which keeps the
        // page pinned at its origin.
        int height = getContentHeight();
        if (height > 0) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawCallback must be set before the view first draws, since it is called after every
        // onDraw.
        drawCallback.call();
    }
}
