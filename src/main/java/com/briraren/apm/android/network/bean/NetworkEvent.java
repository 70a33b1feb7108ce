/*
 * Base of the native hook's network events: each is a harvest bean that queues itself for the next
 * harvest when sent.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;

/**
 * A socket or DNS event of the native hook. Its first five slots are shared: type, address, cost,
 * error code and description, filled by fillCommonFields().
 */
public abstract class NetworkEvent extends HarvestBean implements HarvestSendable {
    protected int type;
    /**
     * The string slots start empty rather than null.
     */
    protected String address = "";
    protected int cost;
    protected int errorCode;
    protected String description = "";
    private boolean reported;
    private boolean finished;
    private boolean flushed;

    public abstract void fillCommonFields();

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFlushed(boolean flushed) {
        this.flushed = flushed;
    }

    /** Puts the event into the next harvest. */
    public boolean addToHarvestList() {
        // Always returns true, whatever the reported, finished or flushed flags hold.
        Harvester.add(this);
        return true;
    }

    @Override
    public boolean send() {
        // Sending and adding to the harvest list are the same step.
        return addToHarvestList();
    }
}
