/*
 * Listens to a wrapped connection's response body stream; when the stream completes or fails, it
 * writes bytes received into the shared transaction and hands the transaction back to the wrapper.
 */
package com.briraren.apm.android.instrument.urlconnection;

import com.briraren.apm.android.instrument.TransactionState;
import com.briraren.apm.android.instrument.stream.StreamEvent;
import com.briraren.apm.android.instrument.stream.StreamListener;

class InputStreamTracker implements StreamListener {
    final HttpUrlConnectionWrapper owner;
    final TransactionState transaction;

    InputStreamTracker(HttpUrlConnectionWrapper urlConnectionWrapper, TransactionState txn) {
        this.owner = urlConnectionWrapper;
        this.transaction = txn;
    }

    @Override
    public void streamComplete(StreamEvent event) {
        if (!transaction.isComplete()) {
            long l = owner.connection.getContentLength();
            long l1 = event.getBytes();
            // Prefers the Content-Length header; when it is -1, the counted bytes are used, so 512
            // bytes read with no header records 512.
            if (l < 0L) {
                l = l1;
            }
            transaction.setBytesReceived(l);
            owner.reportTransaction(transaction);
        }
    }

    @Override
    public void streamError(StreamEvent event) {
        if (!transaction.isComplete()) {
            transaction.setBytesReceived(event.getBytes());
        }
        owner.recordException(event.getException());
    }
}
