/*
 * Bridges Volley's listeners to the app's own callback for portal calls. A JSON or string request
 * gets its success listener from jsonListener or stringListener and its error listener from
 * errorListener, and all three forward to one ApiCallback. stringListener turns JSON-looking text
 * into org.json objects through parse. Token calls get their header map from buildHeaders.
 */
package com.hospital.webrtcclient.common.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts that every portal API class shares: the callback a call reports to, the Volley
 * listeners that hand the portal's reply on to it, and the headers of a token call.
 * <p>
 * The portal answers every call with its envelope {success, msg, code, data}. A reply reaches
 * onSuccess whole, so the caller reads success, msg, code and data itself; an HTTP error reaches
 * onFailure with the raw body as text (empty when there is none, e.g. on a timeout).
 */
public class ApiClient {

    /**
     * Used raw by these listeners, so result may be a JSONObject, a JSONArray, a String or null.
     */
    public interface ApiCallback<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    /** For JSON requests: the parsed reply goes to onSuccess. A null callback drops it. */
    public static Response.Listener<JSONObject> jsonListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        };
    }

    /**
     * For string requests: a reply that is a JSON object or array reaches onSuccess parsed, any
     * other text as it is.
     */
    public static Response.Listener<String> stringListener(final ApiCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(parse(response));
                }
            }
        };
    }

    public static Response.ErrorListener errorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // A body is decoded as UTF-8 whatever charset the reply declares.
                String body = response != null && response.data != null
                        ? new String(response.data, StandardCharsets.UTF_8) : "";
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };
    }

    /** The headers of a call that carries a meeting or user token. */
    public static Map<String, String> buildHeaders(String token) {
        // A new map on each call, so a caller may add headers without affecting other requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        return headers;
    }

    static Object parse(String text) {
        // Trimmed only for the test, so text that is not JSON comes back untrimmed.
        String t = text == null ? "" : text.trim();
        try {
            if (t.startsWith("{")) {
                return new JSONObject(t);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t);
            }
        } catch (JSONException e) {
            // not JSON after all: handed on as text
        }
        // For example, "  [1,2]" gives a JSONArray, "{bad" fails to parse and returns "{bad", "ok"
        // stays "ok", and null returns null.
        return text;
    }
}
