/*
 * Holds one HTTP error and writes it as a six-slot array. send posts nothing itself: it adds the
 * bean to Harvester's current data, which goes out with the next harvest, and always returns true.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.briraren.apm.android.measurement.data.HttpErrorMeasurement;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Map;

/**
 * An HTTP error response (status 400 and up) with its body: [id, url, status, method, body,
 * {params}].
 */
public class ErrorEventBean extends HarvestBean implements HarvestSendable {
    private final String id;
    private final String url;
    private final int statusCode;
    private final String httpMethod;
    private final String body;
    private final Map<String, String> params;

    public ErrorEventBean(String id, String url, int statusCode, String httpMethod, String body, Map<String, String> params) {
        this.id = id;
        this.url = url;
        this.statusCode = statusCode;
        this.httpMethod = httpMethod;
        this.body = body;
        this.params = params;
    }

    public ErrorEventBean(HttpErrorMeasurement m) {
        // When built from a measurement, the app data fills the id slot and the body is left
        // empty.
        this(m.getAppData(), m.getUrl(), m.getStatusCode(), m.getHttpMethod(), "", m.getParams());
    }

    @Override
    public JsonArray asJsonArray() {
        // String slots pass through optional(); the status stays a number.
        JsonArray json = new JsonArray();
        json.add(optional(id));
        json.add(optional(url));
        json.add(statusCode);
        json.add(optional(httpMethod));
        json.add(optional(body));
        // Gson turns the params map into a JSON object using GSON_STRING_MAP_TYPE; a null map
        // becomes a JSON null.
        json.add(new Gson().toJsonTree(params, GSON_STRING_MAP_TYPE));
        return json;
    }

    @Override
    public boolean send() {
        Harvester.addHttpError(this);
        return true;
    }
}
