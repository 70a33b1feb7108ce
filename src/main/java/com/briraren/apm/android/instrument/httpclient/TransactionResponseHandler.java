/*
 * Wraps an Apache HttpClient ResponseHandler so that each response is first passed with its
 * TransactionState to ApiClient.recordResponse. The response is then handed unchanged to the
 * wrapped handler, and that handler's result is returned.
 */
package com.briraren.apm.android.instrument.httpclient;

import com.briraren.apm.android.instrument.TransactionState;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class TransactionResponseHandler<T> implements ResponseHandler<T> {
    private final ResponseHandler<T> handler;
    private final TransactionState transactionState;

    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> handler, TransactionState state) {
        return new TransactionResponseHandler<>(handler, state);
    }

    private TransactionResponseHandler(ResponseHandler<T> handler, TransactionState transactionState) {
        this.handler = handler;
        this.transactionState = transactionState;
    }

    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        // Recording happens first, so the response is still recorded when the wrapped handler
        // later throws while parsing it.
        ApiClient.recordResponse(this.transactionState, response);
        return this.handler.handleResponse(response);
    }
}
