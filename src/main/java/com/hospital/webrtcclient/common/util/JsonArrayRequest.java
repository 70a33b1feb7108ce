/*
 * Sends a JSON array as the request body and parses the response body into a JSONObject, decoding
 * it with the charset from the response headers. Parse failures are returned as a Volley
 * ParseError, so the error listener receives them instead of the request crashing.
 */
package com.hospital.webrtcclient.common.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request that posts a JSON array and reads the portal's JSON object answer.
 */
public class JsonArrayRequest extends JsonRequest<JSONObject> {

    public JsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // A null array sends no body.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to PROTOCOL_CHARSET when the headers name no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A response that is a JSON array, not an object, fails here and reaches the error
            // listener.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
