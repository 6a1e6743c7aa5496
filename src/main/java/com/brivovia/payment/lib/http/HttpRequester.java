/*
 * Posts a UTF-8 form to the payment API over Apache HttpClient and returns the raw answer body.
 * request() first may rewrite the URL from the payment.server system property. It then builds a
 * fresh connection manager whose https scheme goes through platformTls, and returns bytes only on
 * HTTP 200. platformTls connects a plain socket, wraps it with the platform's default
 * SSLSocketFactory, turns on HTTPS host-name checking and handshakes at once.
 */
package com.brivovia.payment.lib.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
    /**
     * When set (for example http://127.0.0.1:8090), this system property replaces the scheme, host
     * and port of every requested URL.
     */
    public static final String serverProperty = "payment.server";

    /**
     * https through the platform's own TLS, with the host name checked: Apache's
     * SSLConnectionSocketFactory can't load beside the older org.apache.http classes that Android
     * itself carries.
     */
    private static final LayeredConnectionSocketFactory platformTls = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected socket; connectSocket later binds, connects and layers TLS on
            // it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context) throws IOException {
            if (localAddress != null) {
                socket.bind(localAddress);
            }
            socket.connect(remoteAddress, connectTimeout);
            // Passes the requested host name, not the resolved address, so the TLS layer checks
            // the certificate against the name the caller used.
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the returned SSLSocket also closes the plain socket
            // beneath it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            // Makes the handshake fail when the server certificate does not match target.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            // Handshakes now, so a certificate or name error comes out of connect as an
            // IOException rather than at the first read.
            ssl.startHandshake();
            return ssl;
        }
    };

    /**
     * Posts params as a UTF-8 form to url and returns the body on HTTP 200, else null.
     */
    public byte[] request(String url, Map<String, String> params) throws IOException {
        String server = System.getProperty(serverProperty);
        if (server != null && !server.isEmpty()) {
            url = server + URI.create(url).getRawPath();
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        // Built anew on each call, so no connection is pooled between requests. http is registered
        // so that payment.server can name a plain local server.
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", platformTls).build());
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(connections).build();
             CloseableHttpResponse response = client.execute(post)) {
            // Any status but 200 gives null rather than an exception, so callers must check for
            // null. IOExceptions, such as a refused connection, still propagate.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toByteArray(response.getEntity());
        }
    }
}
