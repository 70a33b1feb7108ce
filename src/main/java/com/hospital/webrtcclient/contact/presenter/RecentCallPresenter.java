/*
 * Defines the actions a call history screen sends to its presenter. These cover clicks and item
 * taps, slide-to-delete, a broadcast receiver registered and later unregistered, and loading,
 * switching or clearing the history.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.view.View;
import android.widget.AdapterView;

public interface RecentCallPresenter {
    int closeSlidedItem(View view, int position, int oldState, int newState);

    void registerReceiver();

    void deleteCallRecord(int position);

    void onClick(View v);

    void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id);

    void unregisterReceiver();

    void loadCallRecords();

    void showAllHistory();

    void clearAllHistory();

}
