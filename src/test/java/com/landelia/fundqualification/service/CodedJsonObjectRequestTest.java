/*
 * Checks that a CodedJsonObjectRequest queued on RequestManager calls back with its own request
 * code. A success reaches the listener with the reply JSON, and an error reaches the error
 * listener as a VolleyError carrying the server's error_code and message. A local HttpServer
 * answers every request and is reached through the JVM's HTTP proxy properties. It replies 200
 * with a token only for Host api.example and path /user/login, and otherwise 400 with error 611.
 * The tests therefore rely on code 0 sending to that address and code 1 sending elsewhere.
 */
package com.landelia.fundqualification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.util.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CodedJsonObjectRequestTest {
    private HttpServer server;
    private Object[] delivered;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Only the Host header and path decide the reply, so the request's JSON body is never
            // read here.
            boolean ok = "api.example".equals(host) && path.equals("/user/login");
            byte[] body = (ok ? "{\"token\":\"abc\"}" : "{\"error_code\":611,\"message\":\"no such phone\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The proxy properties route the app's plain HTTP requests to this local server;
        // stopServer clears them so later tests do not go through a stopped server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void send(int code) throws Exception {
        delivered = null;
        // Both listeners store the request together with what it delivered, so send can check the
        // request code and each test can check the payload.
        Response.Listener listener = (request, response) -> delivered = new Object[]{request, response};
        Response.ErrorListener errorListener = (request, error) -> delivered = new Object[]{request, error};
        RequestManager.getInstance().add(new CodedJsonObjectRequest(code,
                new JSONObject().put("phone", "13800000000"), listener, errorListener));
        // Robolectric's main looper does not run posted work on its own, so it is idled each
        // round. The loop stops at the first delivery or after 500 rounds of 10 ms, about five
        // seconds.
        for (int i = 0; i < 500 && delivered == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply delivered", delivered);
        // The code given to the constructor must come back on the request passed to the callback,
        // for success and error alike.
        assertEquals(code, ((Request) delivered[0]).getCode());
    }

    @Test
    public void replyReachesTheListenerWithTheRequestCode() throws Exception {
        send(0);
        assertEquals("abc", ((JSONObject) delivered[1]).getString("token"));
    }

    @Test
    public void errorReplyCarriesTheServersErrorCode() throws Exception {
        send(1);
        VolleyError error = (VolleyError) delivered[1];
        // 611 and the message come from the JSON body of the 400 reply, not from the HTTP status.
        assertEquals(611, error.getCode());
        assertEquals("no such phone", error.getMessage());
    }
}
