package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the iFlytek AIUI SDK's agent (a device voice service; not served by any
 * registry). There is no recognizer: what it "hears" between start (22) and stop (23) recording
 * is the command text handed to it in a write message (2) as UTF-8 "intent[ slot value]", e.g.
 * "vmute Li Lei"; on stop it answers with a result event (1) whose nlp intent and slot carry that
 * text, in the shape of the SDK's result. Events go to the listener on the main thread.
 */
public class AIUIAgent {
    private final AIUIListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean awake;
    private boolean recording;
    private String heard;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    /** Returns null when the configuration is not JSON, as the SDK does. */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        try {
            new JSONObject(params);
        } catch (Exception e) {
            return null;
        }
        AIUIAgent agent = new AIUIAgent(listener);
        agent.post(13, 0, null, null);
        return agent;
    }

    public void sendMessage(AIUIMessage msg) {
        switch (msg.msgType) {
            case 7:
                awake = true;
                post(4, 0, null, null);
                post(3, 3, null, null);
                break;
            case 2:
                heard = msg.data == null ? null : new String(msg.data, StandardCharsets.UTF_8);
                break;
            case 22:
                recording = awake;
                if (recording) {
                    post(11, 0, null, null);
                }
                break;
            case 23:
                if (recording) {
                    recording = false;
                    post(12, 0, null, null);
                    if (heard != null) {
                        result(heard.trim());
                        heard = null;
                    }
                }
                break;
            case 6:
                awake = false;
                post(3, 1, null, null);
                break;
            default:
                break;
        }
    }

    public void destroy() {
        awake = false;
        recording = false;
        post(14, 0, null, null);
    }

    private void result(String text) {
        try {
            int space = text.indexOf(' ');
            String intent = space < 0 ? text : text.substring(0, space);
            JSONObject semantic = new JSONObject().put("intent", intent);
            JSONArray slots = new JSONArray();
            if (space > 0) {
                slots.put(new JSONObject().put("name", "name").put("normValue", text.substring(space + 1).trim()));
            }
            semantic.put("slots", slots);
            JSONObject nlp = new JSONObject().put("intent", new JSONObject()
                    .put("rc", intent.isEmpty() ? 4 : 0).put("text", text)
                    .put("service", "meeting").put("semantic", new JSONArray().put(semantic)));
            Bundle data = new Bundle();
            data.putByteArray("cnt0", nlp.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject info = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                    .put("params", new JSONObject().put("sub", "nlp"))
                    .put("content", new JSONArray().put(new JSONObject().put("cnt_id", "cnt0")))));
            post(1, 0, info.toString(), data);
        } catch (Exception e) {
            post(2, 0, e.toString(), null);
        }
    }

    private void post(final int type, final int arg1, final String info, final Bundle data) {
        main.post(() -> listener.onEvent(new AIUIEvent(type, arg1, 0, info, data == null ? new Bundle() : data)));
    }
}
