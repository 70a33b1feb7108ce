/*
 * Callbacks a meeting-info screen forwards to its presenter: lifecycle events, refresh, clicks,
 * touches, list item clicks, tab selection and a scroll offset calculation.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;
import android.widget.AdapterView;

public interface MeetingInfoPresenter {
    void onRefresh();

    void onClick(View v);

    void onPause();

    void onTouch(View v);

    void onItemClick(AdapterView<?> parent,
                     View view, int position, long id);


    int getScrollOffset(View listView, int firstVisible, int totalItemCount, int scrollY);

    void onTabSelected(int position);

    void onStart();

    void onResume();

    void onDestroy();
}
