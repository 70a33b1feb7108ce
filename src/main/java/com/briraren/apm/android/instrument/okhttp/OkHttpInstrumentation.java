package com.briraren.apm.android.instrument.okhttp;

import com.briraren.apm.android.instrument.annotation.ReplaceCallSite;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * Call-site replacements that attach the network interceptors to OkHttp clients.
 */
public class OkHttpInstrumentation {
    @ReplaceCallSite
    public static void OkHttp3Interceptor(okhttp3.OkHttpClient.Builder builder) {
        builder.addInterceptor(new OkHttp3Interceptor());
    }

    @ReplaceCallSite
    public static Call addInterceptor2(OkHttpClient client, Request request) {
        // This adds a new interceptor to the client's list on every call, so repeated calls on one
        // client add more than one.
        client.interceptors().add(new OkHttp2Interceptor());
        return client.newCall(request);
    }
}
