/*
 * Harvester calls each method on every registered listener in registration order. In each cycle,
 * onHarvestBefore reaches all listeners before any onHarvest. Then, if anything was posted, one of
 * onHarvestComplete, onHarvestSendFailed or onHarvestError follows.
 */
package com.briraren.apm.android.harvest;

/**
 * Callbacks around each harvest cycle of the Harvester.
 */
public interface HarvestLifecycleAware {
    void onHarvestStart();

    void onHarvestStop();

    void onHarvestFinalize();

    void onHarvestError();

    void onHarvestDisabled();

    void onHarvest();

    void onHarvestBefore();

    void onHarvestComplete();

    void onHarvestSendFailed();

    void onHarvestConnected();

    void onHarvestDisconnected();
}
