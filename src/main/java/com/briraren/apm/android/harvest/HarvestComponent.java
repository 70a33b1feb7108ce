/*
 * Every method is empty, so a listener passed to Harvester.addHarvestListener can extend this
 * class and override only the callbacks it uses; onHarvestFinalize, onHarvestDisabled,
 * onHarvestConnected and onHarvestDisconnected are not called by Harvester.
 */
package com.briraren.apm.android.harvest;

/**
 * A harvest listener that ignores every callback; subclasses override the ones they need.
 */
public class HarvestComponent implements HarvestLifecycleAware {
    public void onHarvestStart() { }
    public void onHarvestStop() { }
    public void onHarvestFinalize() { }
    public void onHarvestError() { }
    public void onHarvestDisabled() { }
    public void onHarvest() { }
    public void onHarvestBefore() { }
    public void onHarvestComplete() { }
    public void onHarvestSendFailed() { }
    public void onHarvestConnected() { }
    public void onHarvestDisconnected() { }
}
