/*
 * Keeps a harvest cycle's requests and errors in two plain lists, chosen by the add overload, and
 * writes them as two nested arrays. The lists are not synchronized, so callers must serialize
 * access.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP requests and HTTP errors of a harvest cycle: [[request...], [error...]].
 */
public class NetworkInfo2 extends HarvestBean {
    private final List<NetworkData> transactions = new ArrayList<NetworkData>();
    private final List<ErrorEventBean> errors = new ArrayList<ErrorEventBean>();

    public void add(NetworkData transaction) {
        transactions.add(transaction);
    }

    public void add(ErrorEventBean error) {
        errors.add(error);
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray requests = new JsonArray();
        for (NetworkData transaction : transactions) {
            requests.add(transaction.asJson());
        }
        JsonArray failures = new JsonArray();
        for (ErrorEventBean error : errors) {
            failures.add(error.asJson());
        }
        // Both inner arrays are always written, so an empty cycle gives [[],[]].
        JsonArray json = new JsonArray();
        json.add(requests);
        json.add(failures);
        return json;
    }

    public void clear() {
        transactions.clear();
        errors.clear();
    }

    public int size() {
        // Counts both lists: 3 requests and 1 error give 4.
        return transactions.size() + errors.size();
    }
}
