/*
 * Keeps one HMS client connection and this device's push token in static fields shared across the
 * process. connect builds and connects the client, and the connection callback then calls
 * requestToken. HMS returns the token to HMSPushReceiver, which stores it here through setToken.
 * release hands the current token to a background thread for deletion while the client is still
 * connected, then clears both the client and the token. The order matters: connect before any
 * token request, and release while connected if the token should be deleted.
 */
package com.hospital.webrtcclient.p2pcall.juphone.Push;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * 华为推送 Token 管理
 */
public class HuaweiPushManager {
    /**
     * Null until HMSPushReceiver calls setToken, and reset to null by release.
     */
    private static String token = null;
    /**
     * Holds the token while it is being deleted, so that release can clear token at once while the
     * deleting thread still reads this copy.
     */
    private static String tokenToDelete = null;

    /**
     * Null before connect and after release; isClientConnected treats null as disconnected.
     */
    private static HuaweiApiClient apiClient = null;

    private static HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            Log.i("HMSPush", " HuaweiConnection success ");
           // The token is requested only from this callback, because requestToken returns early
           // unless the client reports that it is connected.
           requestToken();
        }

        @Override
        public void onConnectionSuspended(int result) {
            Log.i("HMSPush", " onConnectionSuspended  ");
        }
    };

    private static HuaweiApiClient.OnConnectionFailedListener connectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            Log.i("HMSPush", " onConnectionFailed ");
            Log.i("HMSPush", " onConnectionFailed "+result.getErrorCode());


        }
    };


    /**
     * Connects the client to HMS; once connected it requests the token, which HMS hands to
     * HMSPushReceiver.onToken.
     */
    public static void connect(Context ctx) {
        // Each call builds a new client and replaces whatever client is stored in apiClient.
        apiClient = new HuaweiApiClient.Builder(ctx)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        apiClient.connect();
    }

    public static void release(Context ctx) {
        // API 17 以下直接返回
        if (Build.VERSION.SDK_INT < 17) {
            return;
        }

        tokenToDelete = token;
        deleteTokenInBackground(ctx);
        apiClient = null;
        token = null;
    }

    // 注销 Token
    private static void deleteTokenInBackground(Context ctx) {
        // If the client is not connected, nothing is deleted and tokenToDelete keeps the token.
        if (!isClientConnected()) {
            return;
        }

        // Captured in a local variable because release sets apiClient to null right after the
        // thread starts.
        final HuaweiApiClient client = apiClient;
        new Thread() {
            @Override
            public void run() {
                try {
                    // An empty or null token is skipped. tokenToDelete is cleared only after
                    // deleteToken returns without an exception.
                    if (!TextUtils.isEmpty(tokenToDelete) && client != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(client, tokenToDelete);
                        tokenToDelete = null;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    // 请求 Token
    private static void requestToken() {
        if (!isClientConnected()) {
            return;
        }

        // The token comes to HMSPushReceiver.onToken, not to this callback.
        HuaweiPush.HuaweiPushApi.getToken(apiClient).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {

            }


        });
    }


    /**
     * HMSPushReceiver hands on the token that HMS gave this device.
     */
    static void setToken(String newToken) {
        token = newToken;
    }

    /**
     * 客户端是否连接华为
     */
    private static boolean isClientConnected() {
        // Both checks are needed: the client is null before connect and after release.
        return apiClient != null && apiClient.isConnected();
    }
}
