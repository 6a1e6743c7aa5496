/*
 * One short example of the SDK in use. It plays the app's part under Robolectric, the host,
 * against the stand-in payment server of stubs/. Run it with:
 *   mvn -B -q test -Dtest=PaymentExample
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.api.OperatorOrderCreator;
import com.brivovia.payment.sdk.api.OrderQuery;
import com.brivovia.payment.sdk.api.OrderSync;
import com.brivovia.payment.sdk.api.PriceHelper;
import com.brivovia.payment.sdk.api.WapOrder;
import com.brivovia.payment.sdk.bridge.BridgeChromeClient;
import com.brivovia.payment.sdk.bridge.BridgeWebView;
import com.brivovia.payment.sdk.bridge.BridgeWebViewClient;
import com.brivovia.payment.sdk.core.data.SdkData;
import com.brivovia.payment.sdk.entity.AuthResponse;
import com.brivovia.payment.sdk.entity.Country;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.OperatorOrderResponse;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.WapOrderResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
    /**
     * Wraps a message in an ABSCallBack whose call() prints it, so each SDK callback shows in the
     * output when it fires.
     */
    private static ABSCallBack say(final String text) {
        return new ABSCallBack() {
            @Override
            public void call() {
                System.out.println(text);
            }
        };
    }

    /** The app's payment screen: shows the SDK's web view and hands a picked file back to it. */
    public static class PayActivity extends Activity {
        /**
         * Kept in fields so that onActivityResult and the test method reach the same client and
         * view that onCreate built.
         */
        BridgeChromeClient chromeClient;
        BridgeWebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Built before the web view because the view takes it. Later file-chooser results are
            // routed back to this same instance.
            chromeClient = new BridgeChromeClient(this);
            webView = new BridgeWebView(this, chromeClient, new BridgeWebViewClient(this));
            webView.setPayCallback(say("pay callback: the payment page finished"));
            webView.setCloseCallback(say("close callback"));
            webView.setNoticeCallback(say("notice callback"));
            webView.setDrawCallback(say("draw callback"));
            webView.initSettings();
            setContentView(webView);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == BridgeChromeClient.FILE_CHOOSER_REQUEST) {
                // Passes null in place of the picked Uri when the pick was cancelled (resultCode
                // not RESULT_OK) or came back with no Intent.
                chromeClient.onFileChosen(resultCode == RESULT_OK && data != null ? data.getData() : null);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The key given here must equal AccountHelper.appKey below, since a mismatch gets a
        // sign_error answer. server.url() goes into payment.server, so HttpRequester sends every
        // request to this server in place of the host in the API URL.
        PaymentServer server = new PaymentServer(0, "example-app-key");
        System.setProperty("payment.server", server.url());
        // These static values are carried by every request, so they are set before the first order
        // is created.
        AccountHelper.appId = "example-app";
        AccountHelper.appKey = "example-app-key";
        AccountHelper.operator = "example-operator";
        AccountHelper.sdkVersion = "1.0";
        AccountHelper.appVersion = "1.0";
        AccountHelper.countryId = new Country("86");
        AccountHelper.partnerId = "example-partner";
        AccountHelper.networkType = "wifi";

        // Creates an operator order for gold-100 at 6.00 CNY, with the app's own order id
        // app-order-1.
        OperatorOrderResponse operatorOrder = OperatorOrderCreator.createOrder("100 Gold", "gold-100", new ProductType("2"), "6.00", null, "app-order-1", null, null, "CNY", null);
        // Assumes success: a failed call gives null, and an answer without rsp_data gives a null
        // body, and either would throw here.
        String tradeId = operatorOrder.getRsp_data().getTrade_id();
        System.out.println("operator order: status=" + operatorOrder.getStatus() + " trade_id=" + tradeId);
        WapOrderResponse wapOrder = WapOrder.createOrder(new PaymentType("card"), "500 Gold", "gold-500", new ProductType("2"), "25.00", null, "app-order-2", null, null, "CNY", null);
        System.out.println("wap order: status=" + wapOrder.getStatus() + " trade_id=" + wapOrder.getRsp_data().getTrade_id());
        // queryOrder returns Object: a QueryResponse when the answer is ok, and otherwise a
        // String. The cast therefore relies on the trade just created.
        QueryResponse query = (QueryResponse) OrderQuery.queryOrder(tradeId);
        System.out.println("query " + tradeId + ": pay_status=" + query.getRsp_data().getPay_status());
        // Prints true when the server accepts notify status "1" for the trade.
        System.out.println("sync " + tradeId + ": " + OrderSync.syncNotifyStatus(tradeId, new NotifyStatus("1")));
        // For a trade the server does not know, queryOrder gives the empty string, so this prints
        // a pair of empty quotes.
        System.out.println("query of an unknown trade: \"" + OrderQuery.queryOrder("T-unknown") + "\"");

        // Fills the auth cache directly. The two products are gold-100 with price 6 and type 2,
        // and gold-500 with price 25, rate 0.9 and no type.
        SdkData.authResponse = AuthResponse.parse("{\"status\":\"ok\",\"rsp_data\":{\"price_info\":["
                + "{\"prd_id\":\"gold-100\",\"name\":\"100 Gold\",\"currency_id\":\"CNY\",\"price\":6,\"type\":2},"
                + "{\"prd_id\":\"gold-500\",\"name\":\"500 Gold\",\"currency_id\":\"CNY\",\"price\":25,\"rate\":0.9}]}}");
        // Reads SdkData.authResponse, so it must follow the assignment above. It fills the price
        // list and its JSON in IShareVarsOperater, which prints 2 products next.
        PriceHelper.publishPrices();
        System.out.println("published prices: " + IShareVarsOperater.getPriceList().size() + " products, " + IShareVarsOperater.getPriceJsonStr());

        // setup() drives create, start and resume, so onCreate has already built webView and
        // chromeClient.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The host's web view loads no pages: the page's progress to the back page is played here.
        activity.webView.loadUrl("https://payment.shop.example/sdk/back.htm?trade_id=" + tradeId);
        // Calls the chrome client as the web view would when the back page reaches 100 percent.
        activity.chromeClient.onProgressChanged(activity.webView, 100);
        server.stop();
    }
}
