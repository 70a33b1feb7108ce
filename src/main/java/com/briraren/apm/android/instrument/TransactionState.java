/*
 * Collects the details of one HTTP exchange as instrumentation learns them: request fields first,
 * then the status, byte counts or an error. The start time is taken at construction and the
 * response time at the first status. Once getInstrument has run, the values are frozen, and later
 * setter calls change only this object.
 */
package com.briraren.apm.android.instrument;

import com.briraren.apm.android.util.ExceptionHelper;

/**
 * One HTTP exchange while it runs. getInstrument() ends it: the first call takes the end time and
 * freezes the values into an Instrument; later calls return the same one.
 */
public class TransactionState {
    private String transactionId;
    private String url;
    private String httpMethod;
    private String carrier;
    private String wanType;
    private String appData;
    private String contentType;
    private int statusCode;
    private int errorCode;
    private long bytesSent;
    private long bytesReceived;
    /**
     * Taken at construction, so the state must be created when the request begins for the times to
     * mean anything.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * -1 means no status yet; Instrument then falls back to the full duration.
     */
    private long responseTime = -1;
    private Instrument instrument;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getWanType() {
        return wanType;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The body length as counted on receipt. */
    public long getContentLength() {
        // Returns the received byte count; there is no separate content length field.
        return bytesReceived;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The first status marks the arrival of the response. */
    public void setStatusCode(int statusCode) {
        // Only the first call records the time. A status 250 ms after the start fixes responseTime
        // at 250, and a second status changes only the code.
        if (responseTime < 0) {
            responseTime = System.currentTimeMillis() - startTime;
        }
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setException(Exception e) {
        // Stores only the error code derived from the exception; the exception itself is not kept.
        this.errorCode = ExceptionHelper.getErrorCode(e);
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    long getStartTime() {
        return startTime;
    }

    long getResponseTime() {
        return responseTime;
    }

    public boolean isComplete() {
        return instrument != null;
    }

    /**
     * Synchronized, so two threads ending the exchange at once still share one Instrument with one
     * end time.
     */
    public synchronized Instrument getInstrument() {
        if (instrument == null) {
            instrument = new Instrument(this, System.currentTimeMillis());
        }
        return instrument;
    }
}
