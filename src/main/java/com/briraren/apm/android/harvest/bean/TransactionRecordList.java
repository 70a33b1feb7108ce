package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * addRecord and removeRecord synchronise on this list, but clear, size, asJsonArray and the view
 * returned by getRecords do not.
 */
public class TransactionRecordList extends HarvestBean {
    private final List<TransactionRecord> records;

    public TransactionRecordList() {
        this.records = new ArrayList<>();
    }

    public void clear() {
        this.records.clear();
    }

    public synchronized void addRecord(TransactionRecord record) {
        this.records.add(record);
    }

    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        // Iterating while another thread adds a record can throw ConcurrentModificationException,
        // since this loop holds no lock.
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
