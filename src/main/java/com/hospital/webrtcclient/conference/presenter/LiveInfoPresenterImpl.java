/*
 * Drives a meeting-info view for live streaming. readIntent replaces the placeholder Conference
 * with the one carried in the Intent and sets liveAvailable from whether its extra URL is
 * non-empty. handleClick uses that flag to decide whether the back and OK buttons hide the info
 * panel or show or refresh it instead. startThirdPartyLive sends the conference subject with the
 * view's meeting id and name through LiveApi and reports the JSON reply as a toast. readIntent
 * should run before the other calls, otherwise they see the blank Conference built in the
 * constructor.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MeetingInfoView;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInfoPresenterImpl implements LiveInfoPresenter {

    private static String tag = "OtherStreamingLivePresenterImpl";

    private Context context;

    private MeetingInfoView view;

    /**
     * Set only by readIntent and false until then, so clicks before it take the show and refresh
     * branches.
     */
    private boolean liveAvailable = false;

    private Conference conference;

    private LiveApi liveApi;

    public LiveInfoPresenterImpl(MeetingInfoView view, Context context) {
        this.view = view;
        this.context = context;
        // Placeholder until readIntent replaces it, so conference is not null before that call.
        conference = new Conference();
        liveApi = new LiveApi();
    }

    @Override
    public void startThirdPartyLive() {
        // Nothing is sent when the subject is empty, or when the view has no meeting id.
        if (!CommonUtils.isEmpty(conference.getSubject())) {
            if (CommonUtils.isEmpty(view.getMeetingId())) {
                return;
            }
            liveApi.cancelLiveRequests();
            liveApi.thirdPartyLive(conference.getSubject(),
                    view.getMeetingId(), view.getMeetingName(), new ApiClient.ApiCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            Logger.t(tag).d(data);
                            JSONObject obj;
                            try {
                                obj = new JSONObject(data.toString());

                                // On success the optional msg is toasted and the info panel
                                // hidden; on failure only a non-empty msg is toasted and the panel
                                // stays. A reply that is not JSON or lacks success or msg ends in
                                // the catch with no UI change.
                                if (obj.getBoolean("success")) {
                                    if (!CommonUtils.isEmpty(obj.getString("msg"))) {
                                        CommonUtils.showToast(context, obj.getString("msg"));
                                    }
                                    view.hideMeetingInfo();
                                    return;
                                } else {
                                    if (!CommonUtils.isEmpty(obj.getString("msg"))) {
                                        CommonUtils.showToast(context, obj.getString("msg"));
                                        return;
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String data) {
                            Logger.t(tag).d(data);
                            // Failure text is toasted only when non-empty; otherwise the failure
                            // is only logged.
                            if (!CommonUtils.isEmpty(data)) {
                                CommonUtils.showToast(context, data);
                            }
                        }
                    });
        }

    }

    @Override
    public void readIntent(Intent data) {
        // Expects a Conference stored under EXTRA_CONFERENCE_BEAN with a non-null extra.
        // liveAvailable is true only when that extra's URL is non-empty.
        conference = (Conference) data.getExtras().get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
        liveAvailable = !CommonUtils.isEmpty(conference.getExtra().getUrl());
    }

    @Override
    public void handleClick(View view) {
        // Back and OK hide the panel only when live is available; without it, back shows the info
        // and OK refreshes it instead. Any other view id does nothing.
        switch (view.getId()) {
            case R.id.back_image:
                if (!isLiveAvailable()) {
                    this.view.showMeetingInfo();
                    return;
                }
                break;
            case R.id.ok_text:
                if (!isLiveAvailable()) {
                    this.view.refreshMeetingInfo();
                    return;
                }
                break;
            default:
                return;
        }
        this.view.hideMeetingInfo();
    }

    @Override
    public boolean isLiveAvailable() {
        return liveAvailable;
    }

    @Override
    public Conference getConference() {
        return conference;
    }
}
