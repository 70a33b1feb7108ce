/*
 * Anything that turns itself into a Gson JSON element for a harvest payload.
 */
package com.briraren.apm.android.harvest.type;

import com.google.gson.JsonElement;

/**
 * Anything that goes into a harvest payload as JSON.
 */
public interface Harvestable {
    JsonElement asJson();
}
