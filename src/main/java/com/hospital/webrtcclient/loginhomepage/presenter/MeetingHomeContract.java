/*
 * Commands IndexActivity sends to its presenter. Only handleMeetingJson takes data, a pushed
 * JSONObject, and it lets a JSONException propagate to the caller; onViewClick hands over the
 * tapped view so the presenter decides what to do with it.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tabbed home's presenter as IndexActivity calls it: the tabs, the unread-document refresh and
 * the local-record meeting.
 */
public interface MeetingHomeContract {

    void checkUserInfo();

    void onViewClick(View v);

    void handleMeetingJson(JSONObject jsonObject) throws JSONException;

    void showNetworkDialog();

    void showMeetingMenu();

    void showSetupMenu();

    void startRefresh();

    void stopRefresh();

    void queryRecordState();

    void cancelPolling();

    void disconnectStomp();
}
