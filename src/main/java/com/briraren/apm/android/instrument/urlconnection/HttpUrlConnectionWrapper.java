/*
 * Wraps an HttpURLConnection so that each request is measured and reported as network data, while
 * callers use it like a normal connection. Every call is forwarded to the wrapped connection.
 * Calls that touch the request or the response first create one lazily built TransactionState, and
 * calls that read the response then fill in its response fields unless it is already complete. The
 * body streams are wrapped in capturing or counting streams, and their trackers call back into
 * this class to set byte counts and report. IOExceptions from connecting, reading content, the
 * response code or message, setting the method, or opening a stream are recorded on the
 * transaction and then rethrown.
 */
package com.briraren.apm.android.instrument.urlconnection;

import com.briraren.apm.android.harvest.HarvestReporter;
import com.briraren.apm.android.harvest.bean.ErrorEventBean;
import com.briraren.apm.android.harvest.bean.NetworkData;
import com.briraren.apm.android.instrument.Instrument;
import com.briraren.apm.android.instrument.TransactionState;
import com.briraren.apm.android.instrument.stream.CapturingInputStream;
import com.briraren.apm.android.instrument.stream.CountingOutputStream;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Overridden methods act on the wrapped connection, not on the superclass state that the
 * constructor builds from the same URL.
 */
public class HttpUrlConnectionWrapper extends HttpURLConnection {

    private static final Logger LOG = LoggerFactory.getLogger();
    /**
     * Created on first use by getTransaction and kept for the life of the wrapper; the stream
     * trackers are handed this same instance.
     */
    private TransactionState transaction;
    /**
     * Read from the wrapped connection once in the constructor, and copied into the transaction
     * when it is created.
     */
    private String appData;
    /**
     * Package-visible so that both stream trackers can read header and request-property values
     * straight from it.
     */
    HttpURLConnection connection;

    public HttpUrlConnectionWrapper(HttpURLConnection connection) {
        super(connection.getURL());
        this.connection = connection;
        this.appData = UrlConnectionHelper.getAppData(connection);
    }

    /**
     * Fills response fields from the connection after a forwarded read, but skips a transaction
     * that is already complete.
     */
    private void finishTransaction() {
        if (!getTransaction().isComplete()) {
            UrlConnectionHelper.fillTransactionResponse(getTransaction(), connection);
        }
    }

    /**
     * Called by disconnect, getContent and the stream trackers. Builds one NetworkData from the
     * instrument's URL, method, status, carrier, byte counts and timings plus the transaction's
     * appData, then also sends an error event for a status of 400 or more. When the instrument is
     * null, nothing is reported.
     */
    void reportTransaction(TransactionState transactionState) {
        Instrument instrument = transactionState.getInstrument();
        if (instrument != null) {
            NetworkData networkData = new NetworkData(transactionState.getTransactionId(),
                    instrument.getUrl(), instrument.getHttpMethod(), instrument.getStatusCode(), instrument.getCarrier(), instrument.getWanType(),
                    instrument.getBytesSent(), instrument.getBytesReceived(), instrument.getErrorCode(), transactionState.getAppData(), instrument.getStartTime(),
                    instrument.getDnsTime(), instrument.getConnectTime(), instrument.getSslTime(), instrument.getResponseTime(), instrument.getEndTime());
            HarvestReporter.report(networkData);

            // Http error
            if (transactionState.getStatusCode() >= 400L) {
                // For example, a 404 sends both the network record and an error event, while a 304
                // sends only the network record.
                reportErrorResponse(transactionState, instrument);
            }
        }
    }

    /**
     * Sends an error event that carries the captured error body, the content type and the received
     * byte count.
     */
    private void reportErrorResponse(TransactionState transactionState, Instrument instrument) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // This goes through this class's getErrorStream, which normally returns a
            // CapturingInputStream. If that method fell back to the raw stream, or anything here
            // throws, the body stays empty and the failure is only logged.
            InputStream inputStream = getErrorStream();
            if (inputStream instanceof CapturingInputStream) {
                stringBuilder.append(((CapturingInputStream) inputStream).getCapturedBody());
            }
        } catch (Exception e) {
            LOG.error(e.toString());
        }

        // A TreeMap keeps the attribute keys in sorted order.
        Map<String, String> stringMap = new TreeMap<String, String>();
        // Reads the wrapped connection directly, so no finishTransaction step runs here; a null or
        // empty type is left out of the map.
        String contentType = connection.getContentType();
        if (contentType != null && !"".equals(contentType)) {
            stringMap.put("content_type", contentType);
        }
        // Taken from the transaction rather than from a header, so it is whatever count getContent
        // or a tracker stored.
        stringMap.put("content_length", transactionState.getBytesReceived() + "");
        ErrorEventBean errorEventBean = new ErrorEventBean(transactionState.getAppData(), instrument.getUrl(), instrument.getStatusCode(), instrument.getHttpMethod(), stringBuilder.toString(), stringMap);
        HarvestReporter.report(errorEventBean);
    }

    /**
     * Stores the exception on the transaction. Only if the transaction is not complete does it
     * fill the response fields and report one NetworkData; unlike reportTransaction, it sends no
     * error event for a 4xx or 5xx status.
     */
    void recordException(Exception e) {
        TransactionState transactionState = getTransaction();
        transactionState.setException(e);
        if (!transactionState.isComplete()) {
            UrlConnectionHelper.fillTransactionResponse(transactionState, connection);
            Instrument instrument = transactionState.getInstrument();
            if (instrument != null) {
                NetworkData networkData = new NetworkData(transactionState.getTransactionId(), instrument.getUrl(), instrument.getHttpMethod(),
                        instrument.getStatusCode(), instrument.getCarrier(), instrument.getWanType(),
                        instrument.getBytesSent(), instrument.getBytesReceived(), instrument.getErrorCode(), transactionState.getAppData(), instrument.getStartTime(),
                        instrument.getDnsTime(), instrument.getConnectTime(), instrument.getSslTime(), instrument.getResponseTime(), instrument.getEndTime());

                HarvestReporter.report(networkData);
            }
        }
    }

    /**
     * Lazily creates the shared transaction, copies appData into it and fills it from the
     * connection; later calls return the same instance.
     */
    private TransactionState getTransaction() {
        if (transaction == null) {
            transaction = new TransactionState();
            transaction.setAppData(appData);
            UrlConnectionHelper.fillTransaction(transaction, connection);
        }
        return transaction;
    }

    /**
     * Request setters and plain getters like this one forward straight to the wrapped connection
     * and never touch the transaction.
     */
    @Override
    public void addRequestProperty(String s, String s1) {
        connection.addRequestProperty(s, s1);
    }

    @Override
    public void connect() throws IOException {
        // Creating the transaction first means it is filled from the connection before the connect
        // attempt runs.
        getTransaction();
        try {
            connection.connect();
        } catch (IOException e) {
            // The failure is recorded and, if the transaction is incomplete, reported; it is then
            // rethrown so the caller sees the same exception.
            recordException(e);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        // Reports only a transaction that was started and is not yet complete; a wrapper on which
        // no tracked method was called reports nothing.
        if (transaction != null && !transaction.isComplete()) {
            reportTransaction(transaction);
        }
        connection.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        // Unlike the other getContent, this one never calls finishTransaction; it reports directly
        // once a content length is known.
        TransactionState transactionState = getTransaction();
        Object o;
        try {
            o = connection.getContent();
        } catch (IOException e) {
            recordException(e);
            throw e;
        }

        int length = connection.getContentLength();
        // A length of -1 means no length is known, so reporting is left to a later read or to
        // disconnect. A length of 2048 is stored as bytes received and reported at once.
        if (length >= 0) {
            transactionState = getTransaction();
            if (!transactionState.isComplete()) {
                transactionState.setBytesReceived(length);
                reportTransaction(transactionState);
            }
        }

        return o;
    }

    @Override
    public Object getContent(Class[] classes) throws IOException {
        getTransaction();
        Object o;
        try {
            o = connection.getContent(classes);
        } catch (IOException e) {
            recordException(e);
            throw e;
        }
        finishTransaction();
        return o;
    }

    @Override
    public String getContentEncoding() {
        // The header getters below all follow one pattern: ensure the transaction exists, read
        // from the connection, then fill response fields if the transaction is not complete.
        getTransaction();
        String s = connection.getContentEncoding();
        finishTransaction();
        return s;
    }

    @Override
    public int getContentLength() {
        getTransaction();
        int i = connection.getContentLength();
        finishTransaction();
        return i;
    }

    @Override
    public String getContentType() {
        getTransaction();
        String s = connection.getContentType();
        finishTransaction();
        return s;
    }

    @Override
    public long getDate() {
        getTransaction();
        long l = connection.getDate();
        finishTransaction();
        return l;
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        // Returns the error body wrapped for capture, passing true as the second constructor
        // argument. If wrapping throws, the failure is logged and the raw error stream is fetched
        // again and returned. No response fill happens here.
        getTransaction();
        InputStream inputStream;
        try {
            inputStream = new CapturingInputStream(connection.getErrorStream(), true);
        } catch (Exception e) {
            LOG.error(e.toString());
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    @Override
    public long getExpiration() {
        getTransaction();
        long l = connection.getExpiration();
        finishTransaction();
        return l;
    }

    @Override
    public String getHeaderField(int i) {
        getTransaction();
        String s = connection.getHeaderField(i);
        finishTransaction();
        return s;
    }

    @Override
    public String getHeaderField(String s) {
        getTransaction();
        String s1 = connection.getHeaderField(s);
        finishTransaction();
        return s1;
    }

    @Override
    public long getHeaderFieldDate(String s, long l) {
        getTransaction();
        long l1 = connection.getHeaderFieldDate(s, l);
        finishTransaction();
        return l1;
    }

    @Override
    public int getHeaderFieldInt(String s, int i) {
        getTransaction();
        int j = connection.getHeaderFieldInt(s, i);
        finishTransaction();
        return j;
    }

    @Override
    public String getHeaderFieldKey(int i) {
        getTransaction();
        String s = connection.getHeaderFieldKey(i);
        finishTransaction();
        return s;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        getTransaction();
        Map<String, List<String>> stringListMap = connection.getHeaderFields();
        finishTransaction();
        return stringListMap;
    }

    @Override
    public long getIfModifiedSince() {
        getTransaction();
        long l = connection.getIfModifiedSince();
        finishTransaction();
        return l;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        TransactionState transactionState = getTransaction();

        CapturingInputStream capturingInputStream;
        try {
            // Response fields are filled here without any completion check, unlike
            // finishTransaction; an IOException from either step is recorded and rethrown.
            capturingInputStream = new CapturingInputStream(connection.getInputStream());
            UrlConnectionHelper.fillTransactionResponse(transactionState, connection);
        } catch (IOException e) {
            recordException(e);
            throw e;
        }

        // When the caller finishes reading, the tracker sets bytes received and reports the
        // transaction; if reading fails, it records the error instead.
        capturingInputStream.addStreamListener(new InputStreamTracker(this, transactionState));

        return capturingInputStream;
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        getTransaction();
        long l = connection.getLastModified();
        finishTransaction();
        return l;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        TransactionState transactionState = getTransaction();

        CountingOutputStream countingOutputStream;
        try {
            // The counting stream tallies the bytes written, and the listener added below turns
            // that tally into bytes sent when the stream completes or fails.
            countingOutputStream = new CountingOutputStream(connection.getOutputStream());
        } catch (IOException e) {
            recordException(e);
            throw e;
        }
        countingOutputStream.addStreamListener(new OutputStreamTracker(this, transactionState));

        return countingOutputStream;
    }

    @Override
    public Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String s) {
        return connection.getRequestProperty(s);
    }

    @Override
    public int getResponseCode() throws IOException {
        getTransaction();

        int i;
        try {
            i = connection.getResponseCode();
        } catch (IOException e) {
            recordException(e);
            throw e;
        }
        // Response fields are filled only after a successful read; a failed read has already been
        // recorded above.
        finishTransaction();

        return i;
    }

    @Override
    public String getResponseMessage() throws IOException {
        getTransaction();

        String s;
        try {
            s = connection.getResponseMessage();
        } catch (IOException e) {
            recordException(e);
            throw e;
        }
        finishTransaction();
        return s;
    }

    @Override
    public URL getURL() {
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean b) {
        connection.setAllowUserInteraction(b);
    }

    @Override
    public void setChunkedStreamingMode(int i) {
        connection.setChunkedStreamingMode(i);
    }

    @Override
    public void setConnectTimeout(int i) {
        connection.setConnectTimeout(i);
    }

    @Override
    public void setDefaultUseCaches(boolean b) {
        connection.setDefaultUseCaches(b);
    }

    @Override
    public void setDoInput(boolean b) {
        connection.setDoInput(b);
    }

    @Override
    public void setDoOutput(boolean b) {
        connection.setDoOutput(b);
    }

    @Override
    public void setFixedLengthStreamingMode(int i) {
        connection.setFixedLengthStreamingMode(i);
    }

    @Override
    public void setIfModifiedSince(long l) {
        connection.setIfModifiedSince(l);
    }

    @Override
    public void setInstanceFollowRedirects(boolean b) {
        connection.setInstanceFollowRedirects(b);
    }

    @Override
    public void setReadTimeout(int i) {
        connection.setReadTimeout(i);
    }

    @Override
    public void setRequestMethod(String s) throws ProtocolException {
        // A ProtocolException, such as for an invalid method name or a change after connecting, is
        // recorded on the transaction before being rethrown.
        getTransaction();
        try {
            connection.setRequestMethod(s);
        } catch (ProtocolException e) {
            recordException(e);
            throw e;
        }
    }

    @Override
    public void setRequestProperty(String s, String s1) {
        connection.setRequestProperty(s, s1);
    }

    @Override
    public void setUseCaches(boolean b) {
        connection.setUseCaches(b);
    }

    @Override
    public String toString() {
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }
}
