/*
 * Lists strings with the platform's one-line item layout, one row per element showing its
 * toString; ArrayAdapter works on the given list itself.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The offline rooms of the attend popup, one room name a row.
 */
public class AttendOfflineAdapter extends ArrayAdapter<String> {

    public AttendOfflineAdapter(Context context, ArrayList<String> rooms) {
        super(context, android.R.layout.simple_list_item_1, rooms);
    }
}
