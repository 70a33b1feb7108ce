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
        // This adds an interceptor to the client's list only if one is not already present, so
        // repeated calls on one client add it once.
        synchronized (client) {
            boolean present = false;
            for (Object interceptor : client.interceptors()) {
                if (interceptor instanceof OkHttp2Interceptor) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                client.interceptors().add(new OkHttp2Interceptor());
            }
        }
        return client.newCall(request);
    }
}
