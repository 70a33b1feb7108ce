package com.juphoon.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JC SDK's push template (com.juphoon.cloud, not served): one push
 * registration, the device's vendor token or a call or text notification template. Each init
 * call replaces what the template held.
 */
public class JCPushTemplate {
    final Map<String, String> fields = new HashMap<>();

    public void initWithMiPush(String appPackage, String regId) {
        set("MiPush", "appPackage", appPackage, "token", regId);
    }

    public void initWithHmsPush(String appId, String token) {
        set("HmsPush", "appId", appId, "token", token);
    }

    public void initWithCall(int type, String userId, String title, String sound) {
        set("Call", "type", String.valueOf(type), "userId", userId, "title", title, "sound", sound);
    }

    public void initWithText(int type, String userId, String textType, String title, String sound) {
        set("Text", "type", String.valueOf(type), "userId", userId, "textType", textType,
                "title", title, "sound", sound);
    }

    private void set(String kind, String... pairs) {
        fields.clear();
        fields.put("kind", kind);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
    }
}
