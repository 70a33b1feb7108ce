/*
 * Measures each OkHttp 2 call and reports it to the harvest reporter. When the APM switch is on,
 * intercept fills a new TransactionState from the request, adds tracking headers and proceeds. For
 * a network-backed response it records content type, declared size and status, then reports
 * NetworkData; a status of 400 or more also reports an ErrorEventBean carrying up to the body
 * limit of response text. An IOException from the chain is reported with empty response data and
 * then rethrown. All state is local to one call, and the interceptor holds no fields.
 */
package com.briraren.apm.android.instrument.okhttp;

import okio.Buffer;
import okio.BufferedSource;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.HarvestReporter;
import com.briraren.apm.android.harvest.bean.ErrorEventBean;
import com.briraren.apm.android.harvest.bean.NetworkData;
import com.briraren.apm.android.instrument.Instrument;
import com.briraren.apm.android.instrument.TransactionState;
import com.briraren.apm.android.util.DeviceInfo;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OkHttp2Interceptor implements Interceptor {
    private String readResponseBody(Response response) {
        Response copy = response.newBuilder().build();
        if (copy == null) {
            return "";
        }
        ResponseBody body = copy.body();
        if (body != null) {
            return readBody(body, body.contentType());
        }
        return "";
    }

    private String readBody(ResponseBody body, MediaType contentType) {
        String parsedString = "";
        if (body != null) {
            try {
                // OkHttp 2's source() can throw, so it is opened inside the try.
                BufferedSource source = body.source();
                // Buffers at most the response body limit, so a large or streaming body is not
                // pulled whole into memory.
                source.request(Agent.getResponseBodyLimit());
                Buffer buffer = source.buffer();
                // UTF-8 is used when there is no content type or it names no charset. A named
                // charset the runtime does not support makes the result empty rather than falling
                // back to UTF-8.
                Charset charset = Util.UTF_8;
                if (contentType != null) {
                    try {
                        charset = contentType.charset(Util.UTF_8);
                    } catch (UnsupportedCharsetException e) {
                        return "";
                    }
                }
                // Decoding a clone leaves the bytes in the source's buffer, so the app can still
                // read the whole body after this peek.
                parsedString = buffer.clone().readString(charset);
            } catch (IOException e2) {
                return "";
            }
        }
        return parsedString;
    }

    /**
     * Returns a copy of the request with tracking headers added. Because addHeader appends, any
     * same-named headers already on the request are kept alongside the new ones.
     */
    private Request addTransactionHeaders(Request request, String transactionUUID) {
        String encodedId = Agent.getCrossProcessId();
        Request.Builder requestBuilder = request.newBuilder();
        if (encodedId != null) {
            requestBuilder = requestBuilder.addHeader("X-Briraren-ID", encodedId);
        }
        // Lowercasing with Locale.ENGLISH gives deviceid, sessionid and mobile-transactionid on
        // any device locale. The last header carries the id created in startTransaction.
        return requestBuilder.addHeader("DeviceId".toLowerCase(Locale.ENGLISH), DeviceInfo.getImei(BrirarenAPM.getContext())).addHeader("SessionId".toLowerCase(Locale.ENGLISH), Agent.getDeviceInformation().getDeviceId()).addHeader("Mobile-TransactionID".toLowerCase(Locale.ENGLISH), transactionUUID).build();
    }

    /**
     * Reports a call that ended in an exception unless the state is already complete. Since there
     * is no response, content type is set to empty and received bytes to 0 before NetworkData is
     * built from the state's instrument.
     */
    private void recordFailure(TransactionState state, Exception e) {
        if (state == null) {
            return;
        }
        state.setException(e);
        if (!state.isComplete()) {
            recordResponseOrEmpty(state, null);
            Instrument transactionData = state.getInstrument();
            HarvestReporter.report(new NetworkData(state.getTransactionId(), transactionData.getUrl(), transactionData.getHttpMethod(), transactionData.getStatusCode(), transactionData.getCarrier(), transactionData.getWanType(), transactionData.getBytesSent(), transactionData.getBytesReceived(), transactionData.getErrorCode(), transactionData.getAppData(), transactionData.getStartTime(), transactionData.getDnsTime(), transactionData.getConnectTime(), transactionData.getSslTime(), transactionData.getResponseTime(), transactionData.getEndTime()));
        }
    }

    private void recordRequest(TransactionState state, Request request) {
        request = request.newBuilder().build();
        long byteCount = 0;
        try {
            // A bodiless request such as a GET returns null from body(). The resulting exception
            // is caught, and the sent count stays 0.
            byteCount = request.body().contentLength();
        } catch (Exception e) {
        }
        state.setAppData(request.header("X-Briraren-App-Data"));
        state.setBytesSent(byteCount);
    }

    private void recordResponse(TransactionState state, Response response) {
        response = response.newBuilder().build();
        long bytesReceived = 0;
        ResponseBody body = response.body();
        if (body != null) {
            // Uses the declared content length, so the body is not read; an unknown length counts
            // as 0.
            try {
                bytesReceived = Math.max(0L, body.contentLength());
            } catch (Exception e) {
            }
        }
        state.setContentType(response.header("Content-Type"));
        state.setBytesReceived(bytesReceived);
        state.setStatusCode(response.code());
    }

    private void recordResponseOrEmpty(TransactionState state, Response response) {
        if (response == null) {
            state.setContentType("");
            state.setBytesReceived(0L);
            return;
        }
        recordResponse(state, response);
    }

    /**
     * Sends one NetworkData per recorded call, and nothing when the state has no instrument. A
     * status of 400 or more, for example 404, also sends an error event; a 302 sends NetworkData
     * alone.
     */
    private void reportCompletion(TransactionState state, Response response) {
        Instrument transactionData = state.getInstrument();
        if (transactionData != null) {
            HarvestReporter.report(new NetworkData(state.getTransactionId(), transactionData.getUrl(), transactionData.getHttpMethod(), transactionData.getStatusCode(), transactionData.getCarrier(), transactionData.getWanType(), transactionData.getBytesSent(), transactionData.getBytesReceived(), transactionData.getErrorCode(), transactionData.getAppData(), transactionData.getStartTime(), transactionData.getDnsTime(), transactionData.getConnectTime(), transactionData.getSslTime(), transactionData.getResponseTime(), transactionData.getEndTime()));
            if (state.getStatusCode() >= 400) {
                reportResponse(state, transactionData, response);
            }
        }
    }

    private void reportResponse(TransactionState state, Instrument data, Response response) {
        // TreeMap keeps the keys sorted, so content_length comes before content_type. content_type
        // is left out when it is null or empty.
        Map<String, String> customParams = new TreeMap();
        String contentType = state.getContentType();
        String body = readResponseBody(response);
        if (!(contentType == null || "".equals(contentType))) {
            customParams.put("content_type", contentType);
        }
        customParams.put("content_length", "" + state.getContentLength());
        HarvestReporter.report(new ErrorEventBean(state.getTransactionId(), data.getUrl(), data.getStatusCode(), data.getHttpMethod(), body, customParams));
    }

    private void startTransaction(TransactionState state, Request request) {
        // A fresh random id per call ties the NetworkData, any error event and the outgoing
        // mobile-transactionid header together.
        state.setTransactionId(DeviceInfo.randomUuid());
        state.setUrl(request.url().toString());
        state.setCarrier(Agent.getActiveNetworkCarrier());
        state.setWanType(Agent.getActiveNetworkWanType());
        state.setHttpMethod(request.method());
        recordRequest(state, request);
    }

    public Response intercept(Chain chain) {
        try {
            // With the switch off, the request passes through untouched: no state is created, no
            // headers are added and nothing is reported.
            if (!AgentConfiguration.getInstance().isApmSwitchOn()) {
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            TransactionState state = new TransactionState();
            startTransaction(state, request);
            // This must follow startTransaction, which creates the transaction id that this header
            // carries.
            request = addTransactionHeaders(request, state.getTransactionId());
            try {
                Response response = chain.proceed(request);
                // A response served purely from cache has a cache response and no network
                // response, and it is returned without recording or reporting. A response
                // revalidated over the network is still recorded.
                if (response.cacheResponse() == null || response.networkResponse() != null) {
                    recordResponseOrEmpty(state, response);
                    reportCompletion(state, response);
                }
                return response;
            } catch (IOException e) {
                recordFailure(state, e);
                // The exception is rethrown after reporting, so the caller still receives it.
                throw e;
            }
        } catch (Throwable th) {
            // Any throwable, including a checked IOException, reaches the caller unchanged even
            // though this intercept declares no exceptions. sneakyThrow never returns; the throw
            // here only satisfies the compiler.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
