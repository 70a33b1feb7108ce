package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for HMS push (com.huawei.hms, HMS SDK 2.x, not served by any registry). A token
 * request gives this device's token, made from the app's package: as HMS does, the token goes to
 * the app's PushReceiver (the manifest's RECEIVE action) as well as to the pending result.
 * {@link #deliver} is the push service delivering a message to this device, unless the app
 * deleted its token.
 */
public class HuaweiPush {
    static final String ACTION = "com.huawei.android.push.intent.RECEIVE";
    private static final Set<String> deleted = Collections.synchronizedSet(new HashSet<String>());

    private static String tokenOf(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
    }

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            String token = tokenOf(context);
            deleted.remove(token);
            context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            return new PendingResult<>(new TokenResult(token));
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
            deleted.add(token);
        }
    }

    /** The push service delivers a message to this device's app. */
    public static void deliver(Context context, byte[] message) {
        if (deleted.contains(tokenOf(context))) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(PushReceiver.EXTRA_MESSAGE, message));
    }
}
