/*
 * Holds the parsed connect reply: whether the collector accepted the connection, and the
 * configuration it returned in data.
 */
package com.briraren.apm.android.harvest.config;

/**
 * The android_connect reply: {"success": ..., "data": {configuration}}.
 */
public class HarvestConnectResponse {
    private boolean success;
    private HarvestConfiguration data;

    public boolean isSuccess() {
        return success;
    }

    public HarvestConfiguration getData() {
        return data;
    }
}
