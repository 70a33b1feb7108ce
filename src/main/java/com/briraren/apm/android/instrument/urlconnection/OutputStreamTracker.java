/*
 * Listens to a wrapped connection's request body stream; when the stream completes or fails, it
 * writes bytes sent into the shared transaction and passes the transaction to the wrapper.
 */
package com.briraren.apm.android.instrument.urlconnection;

import com.briraren.apm.android.instrument.TransactionState;
import com.briraren.apm.android.instrument.stream.StreamEvent;
import com.briraren.apm.android.instrument.stream.StreamListener;

class OutputStreamTracker implements StreamListener {
    final HttpUrlConnectionWrapper owner;
    final TransactionState transaction;

    OutputStreamTracker(HttpUrlConnectionWrapper urlConnectionWrapper, TransactionState txn) {
        this.owner = urlConnectionWrapper;
        this.transaction = txn;
    }

    @Override
    public void streamComplete(StreamEvent event) {
        if (!transaction.isComplete()) {
            String s = owner.connection.getRequestProperty("Content-Length");
            long l = event.getBytes();
            // A Content-Length request property replaces the counted bytes when it parses as a
            // long; a value such as "abc" is ignored and the count is kept.
            if (s != null) {
                try {
                    l = Long.parseLong(s);
                } catch (NumberFormatException numberformatexception) {
                }
            }
            transaction.setBytesSent(l);
            owner.reportTransaction(transaction);
        }
    }

    @Override
    public void streamError(StreamEvent event) {
        if (!transaction.isComplete()) {
            transaction.setBytesSent(event.getBytes());
        }
        // The exception is passed on even when the transaction is already complete;
        // recordException then only stores it and reports nothing.
        owner.recordException(event.getException());
    }
}
