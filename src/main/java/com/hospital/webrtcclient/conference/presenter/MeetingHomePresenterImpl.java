/*
 * Connects the meeting home screen to app broadcasts and click events. registerReceiver builds one
 * receiver for four actions and registers it on the given context. unregisterReceiver should later
 * receive a context that receiver was registered on, and each registration should be paired with
 * one unregistration, since the field keeps only the latest receiver. handleClick maps view ids to
 * ConferenceDetailView navigation, dismissing the more popup after the create, join, room and
 * terminal actions and recording an analytics event for the create and join ones.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.view.ConferenceDetailView;
import com.umeng.analytics.MobclickAgent;

public class MeetingHomePresenterImpl implements MeetingHomePresenter {
    private ConferenceDetailView view;
    private BroadcastReceiver receiver = null;

    public MeetingHomePresenterImpl(ConferenceDetailView view) {
        this.view = view;
    }

    @Override
    public void registerReceiver(Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (intent != null) {
                    // Checked in its own if, ahead of and apart from the else-if chain below.
                    if (BroadcastConstants.EXTRA_NEW_MEETING_ADD.equalsIgnoreCase(intent.getAction())) {
                        view.resetToFirstTab();
                    }
                    if (BroadcastConstants.ACTION_CONFERENCE_SHOWPOPUPWINDOW.equalsIgnoreCase(intent.getAction())) {
                        view.showMorePopup();
                    } else if (BroadcastConstants.ACTION_CONFERENCE_ANGLENUMBER.equalsIgnoreCase(intent.getAction())) {
                        // angleNum defaults to 0 and type to the empty string; only a type equal
                        // to "myMeeting", in any case, updates the badge on tab 0.
                        Bundle bundle = intent.getExtras();
                        int num = bundle.getInt("angleNum", 0);
                        String type = bundle.getString("type", "");
                        if (type.equalsIgnoreCase("myMeeting")) {
                            view.setTabBadge(0, num);
                        }
                    } else if (BroadcastConstants.ACTION_LANGUAGE_CHANGE.equalsIgnoreCase(intent.getAction())) {
                        view.refreshTabTitles();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_CONFERENCE_SHOWPOPUPWINDOW);
        filter.addAction(BroadcastConstants.ACTION_CONFERENCE_ANGLENUMBER);
        filter.addAction(BroadcastConstants.ACTION_LANGUAGE_CHANGE);
        filter.addAction(BroadcastConstants.EXTRA_NEW_MEETING_ADD);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                this.view.exitActivity();
                break;
            case R.id.name_relative:
                this.view.openUserInfo();
                break;
            case R.id.immediate_meeting_relative:
                this.view.startNewMeeting(2);
                this.view.dismissMorePopup();
                MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "create_now_meet");
                break;
            case R.id.common_meeting_relative:
                this.view.startNewMeeting(3);
                this.view.dismissMorePopup();
                MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "create_order_meet");
                break;
            case R.id.join_meeting_relative:
                this.view.openMeetingLogin();
                this.view.dismissMorePopup();
                MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "join_meet");
                break;
            case R.id.more_relative:
                this.view.showMorePopup();
                break;
            case R.id.use_grasp_relative:
                this.view.openUseGrasp();
                break;
            case R.id.search_button:
                this.view.openSearch();
                break;
            case R.id.meeting_room_relative:
                this.view.openMeetingRoom();
                this.view.dismissMorePopup();
                break;
            case R.id.terminal_call_relative:
                this.view.openTerminalCall();
                this.view.dismissMorePopup();
                break;
        }
    }

    @Override
    public void unregisterReceiver(Context context) {
        // A null context skips unregistering; otherwise the receiver from registerReceiver is
        // expected to be registered on this context.
        if (context != null)
            context.unregisterReceiver(receiver);
    }
}
