/*
 * Broadcast action names and a request code used by the one-to-one video call screen; senders and
 * receivers must use these exact strings.
 */
package com.hospital.webrtcclient.common.util;

/**
 * Broadcast actions and request codes of the one-to-one video screen that BroadcastConstants does
 * not hold.
 */
public class Constants {
    public static final String BROADCAST_CALL_HANGUP = "com.cci.webrtcclient.call.hangup";
    public static final String BROADCAST_CALL_CLOSED = "com.cci.webrtcclient.call.closed";
    public static final String BROADCAST_PRESENTATION_UPDATED = "com.cci.webrtcclient.presentation.updated";
    public static final int REQUEST_CODE_SHARE_PIC = 180;
}
