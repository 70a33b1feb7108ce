package com.juphoon.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JC SDK's push module (com.juphoon.cloud, a vendor jar that no registry
 * serves): it keeps the push templates that the signed-in user registers (the device token and
 * the call and text templates); the service has no vendor push to send them to.
 */
public class JCPush {
    private final JCClient client;
    private final List<Map<String, String>> templates = new ArrayList<>();

    private JCPush(JCClient client) {
        this.client = client;
    }

    public static JCPush create(JCClient client) {
        return new JCPush(client);
    }

    /** Registers a copy of the template for the signed-in user; false when signed out. */
    public boolean addPushInfo(JCPushTemplate template) {
        if (client.getUserId() == null || template == null || template.fields.isEmpty()) {
            return false;
        }
        templates.add(new HashMap<>(template.fields));
        return true;
    }
}
