/*
 * Keeps one static map for the whole process, so every instance reports the same entries. record
 * builds a key such as X:E@C#m for error type X and exception E whose top frame is C.m. A repeat
 * stores the new ExceptionInfo and gives it the replaced entry's count. asJsonArray writes every
 * stored entry.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the exceptions that network requests ran into, one entry per type, exception and top
 * frame.
 */
public class ExceptionRecorder extends HarvestBean {
    private static final Map<String, ExceptionInfo> exceptions = new ConcurrentHashMap<String, ExceptionInfo>();

    public static void record(ExceptionInfo exceptionInfo, String errType) {
        String key = errType + ':' + exceptionInfo.getExceptionName() + '@' + exceptionInfo.getTopClassName() + '#' + exceptionInfo.getTopMethodName();
        ExceptionInfo known = exceptions.put(key, exceptionInfo);
        if (known != null) {
            exceptionInfo.add(known.getCount());
        }
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        for (ExceptionInfo exceptionInfo : exceptions.values()) {
            json.add(exceptionInfo.asJsonArray());
        }
        return json;
    }
}
