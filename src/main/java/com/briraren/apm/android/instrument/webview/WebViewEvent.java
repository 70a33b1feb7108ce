/*
 * One WebView page load as a three-slot array: a load at 10000 ms lasting 350 ms gives [url,
 * 10000, 350], with "" in place of a null URL.
 */
package com.briraren.apm.android.instrument.webview;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

/**
 * One page load in a WebView: [url, startMs, loadingMs].
 */
public class WebViewEvent extends HarvestBean {
    private final String url;
    private final long startMs;
    private final long loadingMs;

    public WebViewEvent(String url, long startMs, long loadingMs) {
        this.url = url;
        this.startMs = startMs;
        this.loadingMs = loadingMs;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(optional(url));
        json.add(startMs);
        json.add(loadingMs);
        return json;
    }
}
