/*
 * Static helpers that copy an HttpURLConnection's request details into a TransactionState before
 * sending, and its status and content type after the reply.
 */
package com.briraren.apm.android.instrument.urlconnection;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.config.AgentConstants;
import com.briraren.apm.android.instrument.TransactionState;
import com.briraren.apm.android.util.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Copies request and response details of an HttpURLConnection into its TransactionState.
 */
class UrlConnectionHelper {

    /** The app's own X-Briraren-App-Data request header; null once connected. */
    static String getAppData(HttpURLConnection connection) {
        try {
            return connection.getRequestProperty(AgentConstants.APP_DATA_HEADER);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    static void fillTransaction(TransactionState state, HttpURLConnection connection) {
        // Each call draws a new random id, so one call per exchange keeps a single id.
        state.setTransactionId(DeviceInfo.randomUuid());
        state.setUrl(connection.getURL().toString());
        state.setHttpMethod(connection.getRequestMethod());
        state.setCarrier(Agent.getActiveNetworkCarrier());
        state.setWanType(Agent.getActiveNetworkWanType());
    }

    static void fillTransactionResponse(TransactionState state, HttpURLConnection connection) {
        try {
            // Reading the code waits for the reply, and the first status also fixes the response
            // time. On an IOException the error code is recorded and the status is left as it was.
            state.setStatusCode(connection.getResponseCode());
            state.setContentType(connection.getContentType());
        } catch (IOException e) {
            state.setException(e);
        }
    }
}
