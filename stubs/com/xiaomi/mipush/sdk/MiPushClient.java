package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk, a vendor jar that no registry
 * serves). Registering gives the device a regId made from the app's package and id, delivered to
 * the app's receiver as the register command's result; {@link #deliver} is the push service
 * delivering a message to this device.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        // Only an empty app id or key fails here, while the real service checks the pair itself.
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        // Every device running this package with this app id gets the same regId.
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId).getBytes()).toString();
        send(context, PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER,
                ok ? Collections.singletonList(regId) : null, ok ? 0 : 70000001, ok ? null : "invalid app id or key"));
    }

    /** The push service delivers a message to this device's app. */
    public static void deliver(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.EXTRA_MESSAGE, message);
    }

    private static void send(Context context, String key, java.io.Serializable payload) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName()).putExtra(key, payload));
    }
}
