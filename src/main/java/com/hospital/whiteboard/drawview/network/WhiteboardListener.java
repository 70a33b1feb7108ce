package com.hospital.whiteboard.drawview.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connection callbacks and settings for the whiteboard connection.
 *
 */
public interface WhiteboardListener {


        void onConnected();
        void onError(String error);
        void onDisconnected();

        void receiveEvent(JSONObject data);
        /**
         * emit is the fallback when there is no socket or socket.isConnected() is false.
         */
        void emit(String eventName, JSONObject data);
        void receiveResponse(JSONObject data);
        void emitWithArray(JSONObject event,JSONArray data);

        String getUrl();
        /**
         * The returned format must take the event name as its one argument.
         */
        String getEventFormat();
}
