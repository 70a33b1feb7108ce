package com.hospital.whiteboard.drawview.network;

import org.json.JSONObject;

/**
 * Receives drawing events from the whiteboard connection.
 *
 */
public interface DrawListener {

    /**
     * WhiteboardManager calls these only with a non-null JSONObject taken from the event's first
     * argument.
     */
    void onDrawStart(JSONObject data);
    void onDrawUpdate(JSONObject data);
    void onLoad(JSONObject data);
    void onNext(JSONObject data);
    void onBitmap(JSONObject data);

}
