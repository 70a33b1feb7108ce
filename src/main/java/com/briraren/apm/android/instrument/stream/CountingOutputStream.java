/*
 * Wraps a request body, counting bytes as they are written. Each listener is told once, with the
 * count, when the stream is closed or when a write or close fails.
 */
package com.briraren.apm.android.instrument.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bytes written to a request body; close() completes it.
 */
public class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    private final List<StreamListener> listeners = new ArrayList<StreamListener>();
    private long count;
    private boolean done;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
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
    public void write(int b) throws IOException {
        // Routed through the array write so it is counted; the cast keeps only the low eight bits
        // of b.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            out.write(b, off, len);
            // Counted only after the write returns, so a failed write is not included in the
            // reported bytes.
            count += len;
        } catch (IOException e) {
            finish(e);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        // Flushing does not end the stream; only close or an error notifies listeners.
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            out.close();
            finish(null);
        } catch (IOException e) {
            finish(e);
            throw e;
        }
    }
}
