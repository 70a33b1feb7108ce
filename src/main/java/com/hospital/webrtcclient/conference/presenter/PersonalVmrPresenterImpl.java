/*
 * Backs a personal meeting room screen through a ConferenceMembersView, with a meeting API client
 * and an attribute API client created in the constructor. A click on a duration group marks that
 * option in the view, then rewrites the list obtained from view.getMembers() so that it holds only
 * the chosen duration in minutes, as a string. resetPin sends the user profile with a changed PIN
 * to the meeting API and hides the mute state on success. The PIN checks trim their input and
 * compare lengths or text.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.conference.checkin.AttributeApi;
import com.hospital.webrtcclient.conference.checkin.AttributeApiClient;
import com.hospital.webrtcclient.conference.checkin.MeetingApi2;
import com.hospital.webrtcclient.conference.checkin.MeetingApiClient;
import com.hospital.webrtcclient.conference.view.ConferenceMembersView;

import java.util.ArrayList;

public class PersonalVmrPresenterImpl implements PersonalVmrPresenter {
    private ConferenceMembersView view;
    private MeetingApi2 vmrInfoApi;
    private AttributeApi vmrSettingsApi;
    /**
     * Fetched again from the view on every click, before the switch runs.
     */
    private ArrayList<String> personalTime;

    public PersonalVmrPresenterImpl(ConferenceMembersView view) {
        this.view = view;
        vmrInfoApi = new MeetingApiClient();
        vmrSettingsApi = new AttributeApiClient();
    }

    @Override
    public void resetPin() {
        MyApplication app = MyApplication.getInstance();
        app.getUserInfo().getUserProfile().setPin("0000");
        vmrInfoApi.changeVmrInfo(app.getUserInfo().getUserProfile(), false, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.t("apiChangePersonalVMRInfo").i(obj.toString());
                view.hideMuteState();
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        personalTime = this.view.getMembers();
        switch (view.getId()) {
            case R.id.personal_vmr_room_btn:
                this.view.clearMembers();
                break;
            case R.id.back_button:
                this.close();
                break;
            // Each duration case passes its minutes (15, 30, 60, 1440 or 2880) to removeMemberAt
            // and leaves that same number, as a string, as the only entry of the list; for
            // example, 1440 minutes is one day.
            case R.id.fifteen_small_viewgroup: {
                this.view.removeMemberAt(15);
                personalTime.clear();
                this.personalTime.add("15");
                break;
            }
            case R.id.thirty_small_viewgroup: {
                this.view.removeMemberAt(30);
                this.personalTime.clear();
                this.personalTime.add("30");
                break;
            }
            case R.id.oneday_small_viewgroup: {
                this.view.removeMemberAt(1440);
                this.personalTime.clear();
                this.personalTime.add("1440");
                break;
            }
            case R.id.onehour_small_viewgroup: {
                this.view.removeMemberAt(60);
                this.personalTime.clear();
                this.personalTime.add("60");
                break;
            }
            case R.id.twoday_small_viewgroup: {
                this.view.removeMemberAt(2880);
                this.personalTime.clear();
                this.personalTime.add("2880");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isValidPin(String pin) {
        // Accepts exactly four characters after trimming, or an empty PIN; "12 34" keeps its inner
        // space, trims to 5 characters and fails.
        return pin.trim().length() == 4 || pin.trim().length() == 0;
    }

    @Override
    public boolean isPinMatching(String newPin, String confirmPin) {
        // An empty new PIN never matches. Otherwise the comparison ignores case and surrounding
        // spaces, so " ab " matches "AB".
        return (newPin.trim().length() != 0 && newPin.trim().equalsIgnoreCase(confirmPin.trim()));
    }

    @Override
    public void close() {
        cleanup();
        view.showMemberList();
        view.hideMemberList();
        view.showMuteState();
    }

    public void cleanup() {

    }
}
