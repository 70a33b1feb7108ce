/*
 * A per-cycle WebView summary whose count is kept apart from its URL list. A count of 2 with URLs
 * a and b serializes as [2, ["a", "b"]]. clear empties both.
 */
package com.briraren.apm.android.instrument.webview;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebView summary of a harvest cycle: a count and the URLs it covers, as [count, [url...]].
 */
public class WebViewInfo {
    private int count;
    private final List<String> items = new ArrayList<String>();

    public JsonArray asJsonArray() {
        JsonArray urls = new JsonArray();
        for (String item : items) {
            urls.add(item);
        }
        JsonArray json = new JsonArray();
        json.add(count);
        json.add(urls);
        return json;
    }

    public void clear() {
        count = 0;
        items.clear();
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the live list, so changes made through it show in the next asJsonArray.
     */
    public List<String> getItems() {
        return items;
    }
}
