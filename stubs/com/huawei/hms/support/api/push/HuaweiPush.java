package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * Stand-in for HMS push (com.huawei.hms, HMS SDK 2.x, not served by any registry). A token
 * request gives this device's token, made from the app's package: as HMS does, the token goes to
 * the app's PushReceiver (the manifest's RECEIVE action) as well as to the pending result.
 * {@link #deliver} is the push service delivering a message to this device.
 */
public class HuaweiPush {
    static final String ACTION = "com.huawei.android.push.intent.RECEIVE";

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
            context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            return new PendingResult<>(new TokenResult(token));
        }

        /**
         * Does nothing in this stub, so the token stays as it was; HMS removes the token from its
         * push service.
         */
        public static void deleteToken(HuaweiApiClient client, String token) {
        }
    }

    /** The push service delivers a message to this device's app. */
    public static void deliver(Context context, byte[] message) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(PushReceiver.EXTRA_MESSAGE, message));
    }
}
