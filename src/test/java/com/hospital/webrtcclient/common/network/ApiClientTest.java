/*
 * Checks that ApiClient's shared Volley listeners pass each reply to an ApiCallback. A portal
 * reply, whether a success or a refusal, reaches onSuccess as a JSONObject. An HTTP error status
 * reaches onFailure with the raw response body. Requests go on the application's shared request
 * queue. Result records the one callback each request fires, and await pumps the Robolectric main
 * looper until that callback lands, because Volley posts its deliveries to the main thread.
 */
package com.hospital.webrtcclient.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.hospital.webrtcclient.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** The portal's envelope through the shared Volley listeners, as the API classes queue them. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** What one call reported: the object given to onSuccess, or the text given to onFailure. */
    static class Result implements ApiClient.ApiCallback<Object> {
        /**
         * Stays null until onSuccess runs. await treats either field turning non-null as the end
         * of the call, so a null success payload would look the same as no answer yet.
         */
        Object success;
        String failure;

        @Override
        public void onSuccess(Object result) {
            success = result;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }

        /**
         * Polls for up to 10 s. Each round idles the paused main looper so posted responses get
         * delivered, then sleeps 10 ms so the network threads can make progress. It returns this
         * even on timeout, so the caller then finds both fields null and fails on its cast or
         * assertion.
         */
        Result await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (success == null && failure == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void portalEnvelopeReachesOnSuccess() throws Exception {
        PortalServer portal = PortalServer.start();
        // The route answers with ok only for the path argument "ok"; any other argument, here
        // "no", gets the refusal with code 507.
        portal.route("GET", "/api/apiclienttest/%s", call -> "ok".equals(call.args[0])
                ? PortalServer.ok(new JSONObject().put("id", "u1"))
                : PortalServer.fail("account expired", 507));
        String base = "http://127.0.0.1:" + PortalServer.PORT + "/api/apiclienttest/";

        // a string request's reply arrives as the JSON object the callers cast it to
        Result ok = new Result();
        MyApplication.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, base + "ok",
                ApiClient.stringListener(ok), ApiClient.errorListener(ok)));
        // The cast holds only if stringListener turns the response text into a JSONObject before
        // calling onSuccess.
        JSONObject reply = (JSONObject) ok.await().success;
        assertTrue(reply.getBoolean("success"));
        assertEquals("u1", reply.getJSONObject("data").getString("id"));

        // a refusal keeps its code and message for the caller (507: the account has expired)
        Result refused = new Result();
        // The (JSONObject) null cast selects the constructor that takes a JSON body, so the
        // request is sent with no body and its reply goes through jsonListener instead of
        // stringListener.
        MyApplication.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, base + "no",
                (JSONObject) null, ApiClient.jsonListener(refused), ApiClient.errorListener(refused)));
        // A refusal still arrives through onSuccess, not onFailure, so callers must read the
        // success flag themselves.
        reply = (JSONObject) refused.await().success;
        assertEquals(false, reply.getBoolean("success"));
        assertEquals(507, reply.getInt("code"));
        assertEquals("account expired", reply.getString("msg"));
    }

    @Test
    public void httpErrorReachesOnFailureWithItsBody() throws Exception {
        // Port 0 lets the system choose a free port, which the request URL reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"success\":false,\"msg\":\"server down\"}".getBytes(StandardCharsets.UTF_8);
            // A 503 status makes Volley treat the reply as an error, so errorListener receives it
            // instead of stringListener.
            ex.sendResponseHeaders(503, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Result result = new Result();
            MyApplication.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x",
                    ApiClient.stringListener(result), ApiClient.errorListener(result)));
            // onFailure receives the error response's body text unchanged, not a generic message.
            assertEquals("{\"success\":false,\"msg\":\"server down\"}", result.await().failure);
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges; the finally
            // block runs it even when the assertion fails.
            server.stop(0);
        }
    }
}
