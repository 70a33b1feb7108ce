package com.briraren.apm.android.api;

/**
 * Marker of the app's screens that report their lifecycle to the agent.
 */
public interface TraceFieldInterface {
}
