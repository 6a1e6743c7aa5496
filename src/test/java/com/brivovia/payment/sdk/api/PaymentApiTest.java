/*
 * Exercises the SDK's order, query, notify-sync and price calls against a local PaymentServer,
 * reached through the "payment.server" system property. setUp starts the server on a free port,
 * points the property at it and fills the static AccountHelper fields that the calls read;
 * tearDown stops the server and clears the property. Most tests make a call and then check either
 * the parsed answer or the parameters the server recorded in lastRequest, whose "req_data" holds
 * the business fields as JSON. The price tests skip the network and build products from an auth
 * answer parsed into SdkData.
 */
package com.brivovia.payment.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivovia.payment.lib.global.AccountHelper;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.core.data.SdkData;
import com.brivovia.payment.sdk.entity.AuthResponse;
import com.brivovia.payment.sdk.entity.Country;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.OperatorOrderResponse;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentServer;

/** The order, query, sync and price requests against the stand-in payment server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentApiTest {
    /**
     * The same key goes to the server and to AccountHelper; when the two differ the server answers
     * "sign_error", as wrongAppKeyIsAnsweredNonOk shows.
     */
    private static final String appKey = "test-app-key";
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and url() then carries the port actually
        // bound.
        server = new PaymentServer(0, appKey);
        // The request classes read this property on each call, which is why the retry test can
        // repoint it to another server partway through a test.
        System.setProperty("payment.server", server.url());
        // These AccountHelper fields are static and shared by every test, so each is reset here;
        // tests that change appKey or phoneNo depend on this reset.
        AccountHelper.appId = "app-1";
        AccountHelper.appKey = appKey;
        AccountHelper.operator = "op-1";
        AccountHelper.sdkVersion = "1.0";
        AccountHelper.appVersion = "2.3";
        AccountHelper.countryId = new Country("86");
        AccountHelper.partnerId = "partner-1";
        AccountHelper.networkType = "wifi";
        // An empty phone number means no "phone" key is sent, as
        // optionalFieldsAreSentOnlyWhenGiven checks.
        AccountHelper.phoneNo = "";
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property after stopping the server keeps a dead URL from leaking into later
        // tests.
        System.clearProperty("payment.server");
    }

    /**
     * All product arguments are fixed so that only rate and orderId vary between tests.
     */
    private static OperatorOrderResponse operatorOrder(String rate, String orderId) {
        return OperatorOrderCreator.createOrder("Gold", "prd-1", new ProductType("2"), "6.00", rate, orderId, null, null, "CNY", null);
    }

    private static WapOrderResponse wapOrder() {
        return WapOrder.createOrder(new PaymentType("card"), "Gold", "prd-1", new ProductType("2"), "6.00", null, null, null, null, "CNY", null);
    }

    /**
     * lastRequest holds only the most recent call, so this must be read before the next request is
     * made.
     */
    private JSONObject sentReqData() throws Exception {
        return new JSONObject(server.lastRequest.get("req_data"));
    }

    @Test
    public void operatorOrderCreatesTrade() throws Exception {
        OperatorOrderResponse resp = operatorOrder(null, null);
        assertEquals("ok", resp.getStatus());
        assertTrue(resp.getRsp_data().getTrade_id().startsWith("T"));
        // The service name is what separates the operator order from the wap order, which has its
        // own name.
        assertEquals("com.9game.phone.order.create", server.lastRequest.get("service"));
        assertEquals("86", sentReqData().getString("country_id"));
    }

    @Test
    public void wapOrderCreatesTrade() throws Exception {
        WapOrderResponse resp = wapOrder();
        assertEquals("ok", resp.getStatus());
        assertNotNull(resp.getRsp_data().getTrade_id());
        assertEquals("com.9game.wap.order.create", server.lastRequest.get("service"));
        assertEquals("card", sentReqData().getString("pay_type"));
        assertEquals("partner-1", sentReqData().getString("channel_id"));
    }

    @Test
    public void queryGivesTradePayState() {
        // The order is created first so that the trade exists on the server before it is queried.
        String tradeId = operatorOrder(null, null).getRsp_data().getTrade_id();
        QueryResponse unpaid = (QueryResponse) OrderQuery.queryOrder(tradeId);
        assertEquals(tradeId, unpaid.getRsp_data().getTrade_id());
        assertEquals("unpaid", unpaid.getRsp_data().getPay_status());
        // The second query sees the new state, so queryOrder reads the server each time instead of
        // keeping the first answer.
        server.markPaid(tradeId);
        assertEquals("paid", ((QueryResponse) OrderQuery.queryOrder(tradeId)).getRsp_data().getPay_status());
    }

    @Test
    public void syncReportsNotifyStatus() throws Exception {
        String tradeId = wapOrder().getRsp_data().getTrade_id();
        assertTrue(OrderSync.syncNotifyStatus(tradeId, new NotifyStatus("1")));
        assertEquals("1", sentReqData().getString("notify_status"));
    }

    @Test
    public void unknownTradeIsNotOk() {
        // queryOrder returns an Object: a QueryResponse on an ok answer, but the empty string here
        // rather than null.
        assertEquals("", OrderQuery.queryOrder("T-unknown"));
        assertFalse(OrderSync.syncNotifyStatus("T-unknown", new NotifyStatus("1")));
    }

    @Test
    public void wrongAppKeyIsAnsweredNonOk() {
        AccountHelper.appKey = "another-key";
        assertEquals("sign_error", operatorOrder(null, null).getStatus());
        assertEquals("sign_error", wapOrder().getStatus());
        assertEquals("", OrderQuery.queryOrder("T1001"));
        assertFalse(OrderSync.syncNotifyStatus("T1001", new NotifyStatus("1")));
    }

    @Test
    public void optionalFieldsAreSentOnlyWhenGiven() throws Exception {
        // Empty strings are treated like absent values, so none of the three optional keys is
        // sent.
        operatorOrder("", "");
        assertFalse(sentReqData().has("rate") || sentReqData().has("order_id") || sentReqData().has("phone"));
        AccountHelper.phoneNo = "13800000000";
        operatorOrder("0.5", "order-7");
        assertEquals("0.5", sentReqData().getString("rate"));
        assertEquals("order-7", sentReqData().getString("order_id"));
        assertEquals("13800000000", sentReqData().getString("phone"));
    }

    @Test
    public void failedTryIsRetriedOnceThenGivesNull() throws Exception {
        // This loopback server answers every request with status 500 and no body (length -1), so
        // each try fails.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger tries = new AtomicInteger();
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            System.setProperty("payment.server", "http://127.0.0.1:" + failing.getAddress().getPort());
            assertNull(operatorOrder(null, null));
            // Two tries for one call means a single retry before the call gives null; the wap
            // order then adds two more, reaching 4.
            assertEquals(2, tries.get());
            assertNull(wapOrder());
            assertEquals(4, tries.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void unreachableServerFails() {
        // With the server stopped, connections are refused: orders give null and sync gives false,
        // while queryOrder returns the error text itself.
        server.stop();
        assertNull(operatorOrder(null, null));
        assertNull(wapOrder());
        assertTrue(((String) OrderQuery.queryOrder("T1001")).contains("refused"));
        assertFalse(OrderSync.syncNotifyStatus("T1001", new NotifyStatus("1")));
    }

    @Test
    public void publishPricesFromAuthAnswer() throws Exception {
        // The second entry has no price, rate, type or ext_info, which checks how missing fields
        // are handled.
        SdkData.authResponse = AuthResponse.parse("{\"status\":\"ok\",\"rsp_data\":{\"price_info\":["
                + "{\"prd_id\":\"p1\",\"name\":\"Gold\",\"currency_id\":\"CNY\",\"price\":6.5,\"rate\":10,\"type\":2,\"ext_info\":\"x\"},"
                + "{\"prd_id\":\"p2\",\"name\":\"Gem\",\"currency_id\":\"USD\"}]}}");
        // publishPrices stores the built list in SdkData.priceList, and getPriceList hands back
        // that same instance.
        PriceHelper.publishPrices();
        List<Product> products = IShareVarsOperater.getPriceList();
        assertSame(SdkData.priceList, products);
        // The numeric price 6.5 becomes the string "6.5", while type stays the int 2.
        assertEquals("6.5", products.get(0).getPrice());
        assertEquals(2, products.get(0).getType());
        assertEquals("x", products.get(0).getExtInfo());
        assertEquals("Gem", products.get(1).getName());
        assertNull(products.get(1).getPrice());
        // The JSON form writes type as the string "2", uses the key currencyId, and leaves out
        // missing fields entirely rather than writing them as null.
        JSONArray json = new JSONArray(IShareVarsOperater.getPriceJsonStr());
        assertEquals("2", json.getJSONObject(0).getString("type"));
        assertEquals("USD", json.getJSONObject(1).getString("currencyId"));
        assertFalse(json.getJSONObject(1).has("price") || json.getJSONObject(1).has("type"));
    }

    @Test
    public void pricesWithoutAuthAnswerOrPriceInfo() throws Exception {
        // Without an auth answer both builders give null; an answer whose rsp_data has no
        // price_info gives an empty list and "[]".
        SdkData.authResponse = null;
        assertNull(PriceHelper.buildProductList());
        assertNull(PriceHelper.buildPriceJson());
        SdkData.authResponse = AuthResponse.parse("{\"status\":\"ok\",\"rsp_data\":{}}");
        assertTrue(PriceHelper.buildProductList().isEmpty());
        assertEquals("[]", PriceHelper.buildPriceJson());
    }
}
