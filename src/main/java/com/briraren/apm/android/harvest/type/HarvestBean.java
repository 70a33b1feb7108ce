/*
 * Base for payload beans whose JSON form is a positional array, so asJson and toJsonString both
 * come from the subclass's asJsonArray. Static helpers let subclasses blank out nulls and reject
 * missing fields.
 */
package com.briraren.apm.android.harvest.type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of the payload beans: each one is a positional JSON array.
 */
public abstract class HarvestBean implements Harvestable {
    /**
     * An anonymous TypeToken subclass keeps the Map<String, String> type argument that erasure
     * would drop, so Gson can read string maps.
     */
    protected static final Type GSON_STRING_MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    public abstract JsonArray asJsonArray();

    @Override
    public JsonElement asJson() {
        return asJsonArray();
    }

    public String toJsonString() {
        return asJson().toString();
    }

    /** A null string is written as "". */
    protected static String optional(String value) {
        return value == null ? "" : value;
    }

    protected static void notEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("Missing Harvestable field.");
        }
    }

    protected static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Null field in Harvestable object");
        }
    }
}
