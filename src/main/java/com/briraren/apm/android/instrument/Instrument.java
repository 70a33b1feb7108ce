/*
 * Freezes the values of one finished HTTP exchange out of a TransactionState at the moment the
 * exchange ends. Only code in this package can create one, passing the end time. Every field is
 * final, so later changes to the state don't reach it. DNS, connect and SSL times are fixed at -1.
 */
package com.briraren.apm.android.instrument;

/**
 * The values of a finished exchange. Times are wall-clock milliseconds; DNS, connect and SSL times
 * are -1, since neither HttpURLConnection nor an interceptor sees those phases.
 */
public class Instrument {
    private final String url;
    private final String httpMethod;
    private final int statusCode;
    private final String carrier;
    private final String wanType;
    private final long bytesSent;
    private final long bytesReceived;
    private final int errorCode;
    private final String appData;
    private final long startTime;
    private final long endTime;
    private final int responseTime;

    /**
     * The end time comes from the caller, so it is fixed once by whoever ends the exchange.
     */
    Instrument(TransactionState state, long endTime) {
        this.url = state.getUrl();
        this.httpMethod = state.getHttpMethod();
        this.statusCode = state.getStatusCode();
        this.carrier = state.getCarrier();
        this.wanType = state.getWanType();
        this.bytesSent = state.getBytesSent();
        this.bytesReceived = state.getBytesReceived();
        this.errorCode = state.getErrorCode();
        this.appData = state.getAppData();
        this.startTime = state.getStartTime();
        this.endTime = endTime;
        // Uses the status-line time when one was recorded, else the whole duration: a start at
        // 1000 and an end at 1400 with no status give 400. This reads startTime, so it must stay
        // after that field is assigned.
        this.responseTime = (int) (state.getResponseTime() < 0 ? endTime - startTime : state.getResponseTime());
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getWanType() {
        return wanType;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAppData() {
        return appData;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getDnsTime() {
        return -1;
    }

    public int getConnectTime() {
        return -1;
    }

    public int getSslTime() {
        return -1;
    }

    /** From the start to the response's status line. */
    public int getResponseTime() {
        return responseTime;
    }
}
