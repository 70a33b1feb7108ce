/*
 * Buffers network events for the next harvest in a copy-on-write list and serializes them as a
 * JSON array of each event's own JSON. Building an instance registers it with Harvester as a
 * lifecycle listener, and the only callbacks that act are onHarvestError and onHarvestSendFailed,
 * which drop all buffered events. flush marks each buffered event as flushed before emptying the
 * list.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.HarvestLifecycleAware;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.network.bean.NetworkEvent;
import com.google.gson.JsonArray;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkEvents extends HarvestBean implements HarvestLifecycleAware {
    /**
     * CopyOnWriteArrayList lets asJsonArray and flush iterate over a snapshot while other threads
     * add or remove events, without ConcurrentModificationException.
     */
    final private Collection<NetworkEvent> networkEvents = new CopyOnWriteArrayList<>();

    public NetworkEvents() {
        // Each new instance registers itself with Harvester as soon as it is built, so the error
        // callbacks below can clear it.
        Harvester.addHarvestListener(this);
    }

    public void clear() {
        networkEvents.clear();
    }

    public void addNetworkEvent(NetworkEvent networkEvent) {
        // The lock is on the event being added, not on this collection; the list itself handles
        // concurrent adds.
        synchronized (networkEvent) {
            networkEvents.add(networkEvent);
        }
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        for (final NetworkEvent networkEvent : networkEvents) {
            jsonArray.add(networkEvent.asJson());
        }
        return jsonArray;
    }

    public Collection<NetworkEvent> getNetworkEvents() {
        return networkEvents;
    }

    public void removeNetworkEvent(NetworkEvent networkEvent) {
        networkEvents.remove(networkEvent);
    }

    public int getNetworkEventCount() {
        return networkEvents.size();
    }

    @Override
    public void onHarvestStart() {
    }

    @Override
    public void onHarvestStop() {
    }

    @Override
    public void onHarvestFinalize() {
    }

    /**
     * On a harvest error the buffered events are dropped rather than kept for the next harvest;
     * onHarvestSendFailed does the same.
     */
    @Override
    public void onHarvestError() {
        clear();
    }

    @Override
    public void onHarvestDisabled() {
    }

    @Override
    public void onHarvest() {
    }

    @Override
    public void onHarvestBefore() {
    }

    @Override
    public void onHarvestComplete() {
    }

    @Override
    public void onHarvestSendFailed() {
        clear();
    }

    @Override
    public void onHarvestConnected() {
    }

    @Override
    public void onHarvestDisconnected() {
    }

    @Override
    public String toString() {
        return "NetworkEvents [networkEventList=" + networkEvents + "]";
    }

    public void noOp() {
    }

    /**
     * Unlike clear, which the error callbacks use, this marks each event as flushed before the
     * list is emptied.
     */
    public void flush() {
        for (NetworkEvent networkEvent : networkEvents) {
            networkEvent.setFlushed(true);
        }
        clear();
    }
}
