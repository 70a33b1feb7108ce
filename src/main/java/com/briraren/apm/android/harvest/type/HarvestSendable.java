/*
 * A harvestable record that can queue itself; send reports the outcome as a boolean.
 */
package com.briraren.apm.android.harvest.type;

/**
 * A record that HarvestReporter hands on: send() puts it where the next harvest picks it up.
 */
public interface HarvestSendable extends Harvestable {
    boolean send();
}
