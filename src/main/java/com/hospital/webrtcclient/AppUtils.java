/*
 * Gives portal calls one place to make sure the app's Volley request queue exists.
 */
package com.hospital.webrtcclient;

/**
 * The hook that every portal call runs just before it queues its request.
 */
public class AppUtils {

    /** Starts the app's shared request queue if it is not running yet. */
    public static void prepareRequest() {
        MyApplication.getInstance().getRequestQueue();
    }
}
