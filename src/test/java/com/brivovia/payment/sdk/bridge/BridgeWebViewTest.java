/*
 * Drives BridgeWebView together with BridgeChromeClient and BridgeWebViewClient inside a
 * Robolectric activity. setUp wires four callbacks that append their names to calls, so each test
 * checks which callbacks fired and in what order. Page calls through the "App" JavaScript
 * interface, and the pay report made on reaching BACK_PAGE, reach the callbacks only when the
 * loaded URL's host is allowed. Other tests cover the loading dialog, pop-up windows, prompts,
 * tel: links and file picking.
 */
package com.brivovia.payment.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.res.StringRes;
import com.brivovia.payment.sdk.BackToAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The payment web view, its chrome client and its view client. */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {
    /**
     * Holds callback names in firing order; a fresh instance per test keeps the list empty at the
     * start of each one.
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;
    private BridgeChromeClient chromeClient;
    private BridgeWebView webView;

    /**
     * Each callback records only its name, so a test can see both which callbacks fired and their
     * order.
     */
    private ABSCallBack record(final String name) {
        return new ABSCallBack() {
            @Override
            public void call() {
                calls.add(name);
            }
        };
    }

    @Before
    public void setUp() {
        // setup() brings the activity to the resumed state, so dialogs and started activities can
        // be observed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        chromeClient = new BridgeChromeClient(activity);
        webView = new BridgeWebView(activity, chromeClient, new BridgeWebViewClient(activity));
        webView.setPayCallback(record("pay"));
        webView.setCloseCallback(record("close"));
        webView.setNoticeCallback(record("notice"));
        webView.setDrawCallback(record("draw"));
        // This interface is added before initSettings so the test can check that initSettings
        // removes it.
        webView.addJavascriptInterface(new Object(), "searchBoxJavaBridge_");
        webView.initSettings();
    }

    @Test
    public void pageCallsReachAppCallbacks() {
        ShadowWebView shadow = shadowOf(webView);
        BackToAndroid app = (BackToAndroid) shadow.getJavascriptInterface("App");
        activity.setContentView(webView);
        webView.loadUrl("https://payment.shop.example/sdk/pay.htm");
        app.pay();
        app.close();
        app.notice();
        // Idling the main looper runs any work the bridge calls queued before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The allowed host appears only in the query string, so the pay call after this load must
        // not fire; the list therefore ends with three entries.
        webView.loadUrl("https://elsewhere.example/?payment.shop.example");
        app.pay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pay", "close", "notice"), calls);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNull(shadow.getJavascriptInterface("searchBoxJavaBridge_"));
    }

    @Test
    public void loadingShowsDialogAndBackPageReportsPaymentOnce() {
        // At 30 the loading dialog is shown, and at 81 it is dismissed.
        chromeClient.onProgressChanged(webView, 30);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(StringRes.get("loadWeb"), shadowOf(dialog).getMessage());
        chromeClient.onProgressChanged(webView, 81);
        assertFalse(dialog.isShowing());
        // Two progress reports of 100 on the back page produce a single "pay", so the report is
        // made only once per page.
        webView.loadUrl("https://pay.shop-test.example/sdk/" + WebViewUtil.BACK_PAGE);
        chromeClient.onProgressChanged(webView, 100);
        chromeClient.onProgressChanged(webView, 100);
        assertEquals(Arrays.asList("pay"), calls);
    }

    @Test
    public void noDialogWithoutContextAndNoReportOffAllowedHosts() {
        // A client without a context shows no dialog and does not fail.
        new BridgeChromeClient(null).onProgressChanged(webView, 30);
        assertNull(ShadowDialog.getLatestDialog());
        webView.loadUrl("https://elsewhere.example/" + WebViewUtil.BACK_PAGE);
        chromeClient.onProgressChanged(webView, 100);
        // A host that only begins with the allowed name but belongs to another domain is still
        // rejected, so the host check is not a prefix match.
        webView.loadUrl("https://payment.shop.example.elsewhere.example/" + WebViewUtil.BACK_PAGE);
        chromeClient.onProgressChanged(webView, 100);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void pageWindowGetsItsOwnWebView() {
        // The transport carries the new WebView back to the caller inside the message.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The chrome client returns true after placing a new view in the transport, with
        // JavaScript enabled and the same chrome client attached.
        assertTrue(chromeClient.onCreateWindow(webView, false, true, resultMsg));
        WebView window = transport.getWebView();
        assertNotSame(webView, window);
        assertTrue(window.getSettings().getJavaScriptEnabled());
        assertSame(chromeClient, shadowOf(window).getWebChromeClient());
    }

    @Test
    public void pagePromptIsAnswered() {
        // onJsPrompt answers the prompt by cancelling it and returns true.
        JsPromptResult result = new JsPromptResult(null);
        assertTrue(chromeClient.onJsPrompt(webView, "https://payment.shop.example/", "?", "", result));
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void telLinkOpensDialerAndOtherLinksLoadInView() {
        BridgeWebViewClient viewClient = new BridgeWebViewClient(activity);
        // A tel: link opens the dialer through an ACTION_DIAL intent and returns true without
        // loading anything into the view.
        assertTrue(viewClient.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // Any other link is loaded into the same view.
        viewClient.shouldOverrideUrlLoading(webView, "https://payment.shop.example/pay.htm");
        assertEquals("https://payment.shop.example/pay.htm", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileInputStartsPickerAndGetsPickedOrNull() {
        final List<Uri> picked = new ArrayList<Uri>();
        // chooseFile starts a GET_CONTENT picker for a result under FILE_CHOOSER_REQUEST, and
        // onFileChosen passes the picked Uri to the waiting receiver; the second call uses no type
        // and is answered with null, which reaches the receiver as null.
        chromeClient.chooseFile(picked::add, "image/*");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(BridgeChromeClient.FILE_CHOOSER_REQUEST, picker.requestCode);
        Uri file = Uri.parse("content://media/images/7");
        chromeClient.onFileChosen(file);
        chromeClient.chooseFile(picked::add);
        chromeClient.onFileChosen(null);
        assertEquals(Arrays.asList(file, null), picked);
    }
}
