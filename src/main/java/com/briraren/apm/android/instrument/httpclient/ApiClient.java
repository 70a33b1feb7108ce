/*
 * Fills a TransactionState from an Apache HttpClient response: the status, which also fixes the
 * response time, the Content-Type, and the entity's declared length.
 */
package com.briraren.apm.android.instrument.httpclient;

import com.briraren.apm.android.instrument.TransactionState;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Copies an Apache HttpClient response into its TransactionState.
 */
class ApiClient {
    static void recordResponse(TransactionState state, HttpResponse response) {
        state.setStatusCode(response.getStatusLine().getStatusCode());
        Header contentType = response.getFirstHeader("Content-Type");
        state.setContentType(contentType == null ? null : contentType.getValue());
        HttpEntity entity = response.getEntity();
        // A length of -1 means unknown, so the received byte count is left as it was.
        if (entity != null && entity.getContentLength() >= 0) {
            state.setBytesReceived(entity.getContentLength());
        }
    }
}
