/*
 * Stand-in for the payment server (https://payment.shop.example/sdk/api.htm), a billing service
 * that cannot be had here. It is not the real server: it checks each request's HMAC-SHA256 sign
 * with the app key it is given, keeps the orders it creates in memory, and answers the four
 * services that the SDK calls. Every trade is unpaid unless a test's own call to markPaid says
 * otherwise. Only loopback is served.
 *
 * Run by itself: java stubs/PaymentServer.java [port] [appKey]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentServer {
    private static final Pattern TRADE_ID = Pattern.compile("\"trade_id\":\"([^\"]*)\"");

    private final HttpServer server;
    private final String appKey;
    /** Trade id to whether it is paid, for every order created. */
    private final Map<String, Boolean> trades = new ConcurrentHashMap<>();
    private final AtomicInteger lastTrade = new AtomicInteger(1000);
    /** The parameters of the last request, for tests to read what the SDK sent. */
    public volatile Map<String, String> lastRequest;

    public PaymentServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/api.htm", this::handle);
        server.start();
    }

    /** The value for the SDK's payment.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void markPaid(String tradeId) {
        trades.replace(tradeId, true);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        lastRequest = params;
        byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Map<String, String> params) {
        String sign = params.remove("sign");
        String source = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        if (sign == null || !sign.equals(hmac(source))) {
            return "{\"status\":\"sign_error\"}";
        }
        String reqData = params.getOrDefault("req_data", "");
        Matcher tradeId = TRADE_ID.matcher(reqData);
        String known = tradeId.find() && trades.containsKey(tradeId.group(1)) ? tradeId.group(1) : null;
        switch (String.valueOf(params.get("service"))) {
            case "com.9game.phone.order.create":
            case "com.9game.wap.order.create":
                String created = "T" + lastTrade.incrementAndGet();
                trades.put(created, false);
                return "{\"status\":\"ok\",\"rsp_data\":{\"trade_id\":\"" + created + "\"}}";
            case "com.9game.order.query":
                if (known == null) {
                    return "{\"status\":\"trade_not_found\"}";
                }
                String payStatus = trades.get(known) ? "paid" : "unpaid";
                return "{\"status\":\"ok\",\"rsp_data\":{\"trade_id\":\"" + known + "\",\"pay_status\":\"" + payStatus + "\"}}";
            case "com.9game.notify.sync":
                return known == null ? "{\"status\":\"trade_not_found\"}" : "{\"status\":\"ok\"}";
            default:
                return "{\"status\":\"unknown_service\"}";
        }
    }

    private String hmac(String source) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        PaymentServer server = new PaymentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "app-key");
        System.out.println("Stand-in payment server at " + server.url() + "/sdk/api.htm");
    }
}
