/*
 * Tests WhiteboardManager against a local STOMP server. connect sends CONNECT; sends made before
 * the session is open go to the listener's emit; once the session is open, the same send becomes a
 * SEND frame to the destination built from the listener's event format. disconnect then sends
 * DISCONNECT, and the test waits for the client to drop its connection before stopping the server.
 */
package com.hospital.whiteboard.drawview.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import websocket.stomp.client.StompTestServer;

/** Whiteboard drawing goes to the listener until the STOMP session is open, then out as SEND frames. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardManagerTest {

    @Test
    public void drawingIsSentOverStompOnceConnected() throws Exception {
        // The server's url is what the listener hands to the manager through getUrl.
        StompTestServer server = new StompTestServer("");
        List<String> emitted = new ArrayList<>();
        WhiteboardManager manager = new WhiteboardManager(new WhiteboardListener() {
            public void onConnected() {}
            public void onError(String error) {}
            public void onDisconnected() {}
            public void receiveEvent(JSONObject data) {}
            public void emit(String eventName, JSONObject data) { emitted.add(eventName); }
            public void receiveResponse(JSONObject data) {}
            public void emitWithArray(JSONObject event, JSONArray data) {}
            public String getUrl() { return server.url(); }
            // The manager fills the format's %s with the event name, so draw goes to
            // /app/whiteboard/draw.
            public String getEventFormat() { return "/app/whiteboard/%s"; }
        });
        manager.connect();
        // The first frame the server receives must be CONNECT.
        assertTrue(server.frame().startsWith("CONNECT\n"));

        JSONObject line = new JSONObject().put("x", 10).put("y", 20);
        String frame = null;
        // send is retried up to 100 times, waiting 50 ms each, until a frame arrives; sends made
        // before the session is open produce no frame.
        for (int i = 0; i < 100 && frame == null; i++) {
            manager.send("draw", line);
            frame = server.frames.poll(50, TimeUnit.MILLISECONDS);
        }
        // The frame body is the JSON text, and the frame ends with the NUL byte that STOMP uses to
        // end frames.
        assertEquals("SEND\ndestination:/app/whiteboard/draw\ncontent-type:text/plain;charset=UTF-8\n\n"
                + line + "\0", frame);
        // Any emits made before the connection must all be for draw.
        for (String name : emitted) assertEquals("draw", name);

        manager.disconnect();
        assertEquals("DISCONNECT\n\n\0", server.frame());
        // the client closes its connection: the server stops once it is gone
        for (int i = 0; i < 250 && !server.connections().isEmpty(); i++) {
            Thread.sleep(20);
        }
        server.stop();
    }
}
