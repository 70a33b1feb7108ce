package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * addRecord, removeRecord, clear and asJsonArray synchronise on this list, but size and the view
 * returned by getRecords do not.
 */
public class TransactionRecordList extends HarvestBean {
    private final List<TransactionRecord> records;

    public TransactionRecordList() {
        this.records = new ArrayList<>();
    }

    public synchronized void clear() {
        this.records.clear();
    }

    public synchronized void addRecord(TransactionRecord record) {
        this.records.add(record);
    }

    public synchronized JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        // This loop holds the same lock as addRecord, so no record is added while it iterates.
        for (TransactionRecord record : this.records) {
            jsonArray.add(record.asJson());
        }
        return jsonArray;
    }

    public int size() {
        return this.records.size();
    }

    public synchronized void removeRecord(TransactionRecord record) {
        this.records.remove(record);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<TransactionRecord> getRecords() {
        return this.records;
    }
}
