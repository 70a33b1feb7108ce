/*
 * Measures each OkHttp 3 call and reports it to the harvest reporter. When the APM switch is on,
 * intercept builds a TransactionState from the request and sends the call with tracking headers.
 * For a network-backed response it records content type, declared size and status, then reports
 * NetworkData. Statuses of 400 or more also send an ErrorEventBean carrying up to the body limit
 * of response text. An IOException from the chain is reported with empty response data and
 * rethrown, and no state outlives a call.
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

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public class OkHttp3Interceptor implements Interceptor {
    private String readBody(BufferedSource source, MediaType contentType) {
        String parsedString = "";
        if (source != null) {
            try {
                // Buffers at most the response body limit, so a large or streaming body is not
                // pulled whole into memory.
                source.request(Agent.getResponseBodyLimit());
                Buffer buffer = source.buffer();
                // UTF-8 is the default when no charset is named. An unsupported named charset
                // yields an empty string instead.
                Charset charset = Util.UTF_8;
                if (contentType != null) {
                    try {
                        charset = contentType.charset(Util.UTF_8);
                    } catch (UnsupportedCharsetException e) {
                        return "";
                    }
                }
                // Decoding a clone of the buffer leaves the peeked bytes in place, so the app
                // still reads the full body from the same source.
                parsedString = buffer.clone().readString(charset);
            } catch (IOException e2) {
                return "";
            }
        }
        return parsedString;
    }

    private String readResponseBody(Response response) {
        Response responseBody = response.newBuilder().build();
        if (responseBody == null) {
            return "";
        }
        ResponseBody body = responseBody.body();
        if (body != null) {
            return readBody(body.source(), body.contentType());
        }
        return "";
    }

    /**
     * Adds tracking headers to a copy of the request. Because addHeader appends, same-named
     * headers already present are kept. X-Briraren-ID is included only when a cross-process id is
     * available.
     */
    private Request addTransactionHeaders(Request request, String transactionUUID) {
        Request.Builder requestBuilder;
        String encodedId = Agent.getCrossProcessId();
        Request.Builder newBuilder = request.newBuilder();
        if (encodedId != null) {
            requestBuilder = newBuilder.addHeader("X-Briraren-ID", encodedId);
        } else {
            requestBuilder = newBuilder;
        }
        // Lowercasing with Locale.ENGLISH gives deviceid, sessionid and mobile-transactionid
        // whatever the device locale.
        return requestBuilder.addHeader("DeviceId".toLowerCase(Locale.ENGLISH), DeviceInfo.getImei(BrirarenAPM.getContext())).addHeader("SessionId".toLowerCase(Locale.ENGLISH), Agent.getDeviceInformation().getDeviceId()).addHeader("Mobile-TransactionID".toLowerCase(Locale.ENGLISH), transactionUUID).build();
    }

    private void reportResponse(TransactionState state, Instrument data, Response response) {
        // Sorted keys put content_length before content_type. content_type is omitted when it is
        // null or empty.
        Map<String, String> customParams = new TreeMap();
        String contentType = state.getContentType();
        String body = readResponseBody(response);
        if (!(contentType == null || "".equals(contentType))) {
            customParams.put("content_type", contentType);
        }
        customParams.put("content_length", "" + state.getContentLength());
        HarvestReporter.report(new ErrorEventBean(state.getTransactionId(), data.getUrl(), data.getStatusCode(), data.getHttpMethod(), body, customParams));
    }

    /**
     * Skips states that are already complete. Otherwise it sets an empty content type and 0
     * received bytes, then reports NetworkData from the state's instrument.
     */
    private void recordFailure(TransactionState state, Exception e) {
        if (state != null) {
            state.setException(e);
            if (!state.isComplete()) {
                recordResponseOrEmpty(state, (Response) null);
                Instrument transactionData = state.getInstrument();
                HarvestReporter.report(new NetworkData(state.getTransactionId(), transactionData.getUrl(), transactionData.getHttpMethod(), transactionData.getStatusCode(), transactionData.getCarrier(), transactionData.getWanType(), transactionData.getBytesSent(), transactionData.getBytesReceived(), transactionData.getErrorCode(), transactionData.getAppData(), transactionData.getStartTime(), transactionData.getDnsTime(), transactionData.getConnectTime(), transactionData.getSslTime(), transactionData.getResponseTime(), transactionData.getEndTime()));
            }
        }
    }

    private void recordResponse(TransactionState state, Response response) {
        long bytesReceived;
        Response responseBody = response.newBuilder().build();
        ResponseBody body = responseBody.body();
        if (body != null) {
            // The count is the declared content length, or 0 when the length is not known.
            bytesReceived = Math.max(body.contentLength(), 0L);
        } else {
            bytesReceived = 0;
        }
        state.setContentType(responseBody.header("Content-Type"));
        state.setBytesReceived(bytesReceived);
        state.setStatusCode(responseBody.code());
    }

    private void recordResponseOrEmpty(TransactionState state, Response response) {
        if (response == null) {
            state.setContentType("");
            state.setBytesReceived(0L);
            return;
        }
        recordResponse(state, response);
    }

    private void recordRequest(TransactionState state, Request request) {
        request = request.newBuilder().build();
        long byteCount = 0;
        try {
            // body() is null for a bodiless request such as a GET. The exception is caught and the
            // count stays 0.
            byteCount = request.body().contentLength();
        } catch (Exception e) {
        }
        state.setAppData(request.header("X-Briraren-App-Data"));
        state.setBytesSent(byteCount);
    }

    private void startTransaction(TransactionState state, Request request) {
        // The random id created here is sent in the mobile-transactionid header and carried by
        // every report for this call.
        state.setTransactionId(DeviceInfo.randomUuid());
        state.setUrl(request.url().toString());
        state.setCarrier(Agent.getActiveNetworkCarrier());
        state.setWanType(Agent.getActiveNetworkWanType());
        state.setHttpMethod(request.method());
        recordRequest(state, request);
    }

    private void reportCompletion(TransactionState state, Response response) {
        Instrument transactionData = state.getInstrument();
        if (transactionData != null) {
            HarvestReporter.report(new NetworkData(state.getTransactionId(), transactionData.getUrl(), transactionData.getHttpMethod(), transactionData.getStatusCode(), transactionData.getCarrier(), transactionData.getWanType(), transactionData.getBytesSent(), transactionData.getBytesReceived(), transactionData.getErrorCode(), transactionData.getAppData(), transactionData.getStartTime(), transactionData.getDnsTime(), transactionData.getConnectTime(), transactionData.getSslTime(), transactionData.getResponseTime(), transactionData.getEndTime()));
            // Only error statuses, for example 404 or 503, add an error event with the body. A 200
            // or 304 sends NetworkData alone.
            if (state.getStatusCode() >= 400) {
                reportResponse(state, transactionData, response);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // With the switch off, the call passes through with no state, no headers and no reports.
        if (!AgentConfiguration.getInstance().isApmSwitchOn()) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        TransactionState state = new TransactionState();
        startTransaction(state, request);
        // This must follow startTransaction, which creates the id placed in the header.
        request = addTransactionHeaders(request, state.getTransactionId());
        try {
            Response response = chain.proceed(request);
            // A response served purely from cache has a cache response and no network response,
            // and it is returned unreported. A response revalidated over the network is still
            // recorded.
            if (response.cacheResponse() == null || response.networkResponse() != null) {
                recordResponseOrEmpty(state, response);
                reportCompletion(state, response);
            }
            return response;
        } catch (IOException e) {
            recordFailure(state, e);
            // The exception is rethrown after reporting so the caller still receives the failure.
            throw e;
        }
    }
}
