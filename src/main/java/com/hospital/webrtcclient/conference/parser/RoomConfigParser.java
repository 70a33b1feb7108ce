/*
 * Copies one JSON object into a new RoomConfig field by field with opt lookups, so missing keys
 * never throw.
 */
package com.hospital.webrtcclient.conference.parser;

import com.hospital.webrtcclient.conference.model.RoomConfig;

import org.json.JSONObject;

/**
 * A terminal account's room configuration (api_get_terminal_account's data) as RoomConfig holds
 * it; a missing key keeps the field's default.
 */
public class RoomConfigParser {

    /**
     * json must not be null.
     */
    public static RoomConfig parseRoomConfig(JSONObject json) {
        RoomConfig config = new RoomConfig();
        // Missing text keys become empty strings, not null.
        config.setRoomName(json.optString("roomName"));
        config.setRoomCode(json.optString("roomCode"));
        // A missing or non-numeric int key becomes -1, here and for quality, layout and
        // recordLevel.
        config.setMaxUsers(json.optInt("maxUsers", -1));
        config.setQuality(json.optInt("quality", -1));
        config.setLayout(json.optInt("layout", -1));
        config.setBackgroundUrl(json.optString("backgroundUrl"));
        config.setRecordLevel(json.optInt("recordLevel", -1));
        // A missing allowRecord becomes false.
        config.setAllowRecord(json.optBoolean("allowRecord"));
        config.setWelcomeText(json.optString("welcomeText"));
        config.setLockMessage(json.optString("lockMessage"));
        config.setFooter(json.optString("footer"));
        return config;
    }
}
