/*
 * Wraps a response body so the bytes read are counted and each listener hears once, with the
 * count, when the body ends, fails or is closed. The capturing constructor drains the body at
 * once, closes the source and serves reads from the in-memory copy, so the count reflects reads
 * from that copy.
 */
package com.briraren.apm.android.instrument.stream;

import com.briraren.apm.android.Agent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bytes read from a response body; the end of the body or close() completes it. With
 * capture on, the body is read at once, up to the response body limit, and kept for
 * getCapturedBody(); the reader then gets it from the copy.
 */
public class CapturingInputStream extends InputStream {
    private final InputStream in;
    private final List<StreamListener> listeners = new ArrayList<StreamListener>();
    private String capturedBody = "";
    private long count;
    /**
     * Set by the first finish, so end-of-stream followed by close, or repeated errors, notify
     * listeners only once.
     */
    private boolean done;

    public CapturingInputStream(InputStream in) {
        this.in = in;
    }

    public CapturingInputStream(InputStream in, boolean capture) throws IOException {
        if (!capture) {
            this.in = in;
            return;
        }
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int limit = Agent.getResponseBodyLimit();
        // Each read asks only for what the limit still allows: with a limit of 2500, reads ask for
        // 1024, 1024 and then 452 bytes. Bytes past the limit go with the closed source, and a
        // limit of zero or less reads nothing.
        for (int n; copy.size() < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - copy.size()))) > 0; ) {
            copy.write(buffer, 0, n);
        }
        in.close();
        capturedBody = copy.toString("UTF-8");
        this.in = new ByteArrayInputStream(copy.toByteArray());
    }

    public String getCapturedBody() {
        return capturedBody;
    }

    public void addStreamListener(StreamListener listener) {
        listeners.add(listener);
    }

    private void finish(IOException e) {
        if (done) {
            return;
        }
        done = true;
        StreamEvent event = new StreamEvent(this, count, e);
        for (StreamListener listener : listeners) {
            if (e == null) {
                listener.streamComplete(event);
            } else {
                listener.streamError(event);
            }
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Goes through the array read so single-byte reads are counted too; the mask turns the
        // signed byte into 0 to 255.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int n = in.read(b, off, len);
            if (n < 0) {
                finish(null);
            } else {
                count += n;
            }
            return n;
        } catch (IOException e) {
            finish(e);
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
            finish(null);
        } catch (IOException e) {
            finish(e);
            throw e;
        }
    }
}
