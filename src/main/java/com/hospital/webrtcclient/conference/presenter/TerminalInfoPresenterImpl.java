/*
 * Presents a hardware terminal screen through a ConferenceListener. initFromIntent stores the
 * terminal address and reports a RoomConfig holding only that code; loadTerminalAccount fetches
 * that address's account and reports the parsed config. loadTerminalList fetches the meetings in
 * progress into terminalList. callTerminal asks the server to dial the terminal into a chosen
 * conference, gated by network availability and a 10-second interval after the last success. Every
 * request uses terminalAddress, so initFromIntent should run first or the empty default is sent.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.checkin.MeetingApi;
import com.hospital.webrtcclient.conference.checkin.MeetingApiImpl;
import com.hospital.webrtcclient.conference.checkin.TerminalAccountApi;
import com.hospital.webrtcclient.conference.checkin.TerminalCallApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.RoomConfig;
import com.hospital.webrtcclient.conference.parser.RoomConfigParser;
import com.hospital.webrtcclient.conference.view.ConferenceListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfoPresenterImpl implements TerminalInfoPresenter {
    /**
     * Time in milliseconds of the last successful call; 0 means none yet, so the first call is
     * never throttled.
     */
    private long lastCallTime = 0L;
    private Context context;
    private ConferenceListener view;
    private String terminalAddress = "";
    private static String TAG = "HardwareTerminalInfoActivity";
    /**
     * Reused across loads and passed to the listener as the same instance.
     */
    private ArrayList<Conference> terminalList = new ArrayList<>();

    public TerminalInfoPresenterImpl(ConferenceListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void initFromIntent(final Intent intent) {
        // Missing extras leave the previous address, initially empty, in place.
        if (intent != null && intent.getExtras() != null) {
            terminalAddress = intent.getExtras().getString(BroadcastConstants.EXTRA_TERMINAL_ADDRESS, "");
        }
        RoomConfig roomConfig = new RoomConfig();
        roomConfig.setRoomCode(terminalAddress);
        view.onConferenceUpdated(roomConfig);
    }

    @Override
    public void loadTerminalList() {
        MeetingApi meetingApi = new MeetingApiImpl();
        // Emptied before the request, so the list stays empty until the callback fills it.
        terminalList.clear();
        meetingApi.getGoingMeetings(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(TAG).d(result);
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(result.toString());
                    // A response with success false does not notify the listener; a missing key
                    // throws JSONException, which is caught and printed.
                    if (responseObject.getBoolean("success")) {
                        JSONArray datas = responseObject.getJSONArray("data");
                        // An empty data array still notifies the listener, with an empty list.
                        if (datas.length() > 0) {
                            terminalList.addAll(ConferenceParser2.parseConferences(datas));
                        }
                        view.onConferenceListLoaded(terminalList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(TAG).d(error);
            }
        });
    }

    @Override
    public void loadTerminalAccount() {
        TerminalAccountApi.getTerminalAccount(terminalAddress, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(TAG).d("getTerminalAccount" + result);
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(result.toString());
                    if (responseJson.getBoolean("success")) {
                        RoomConfig roomConfig = RoomConfigParser.parseRoomConfig(responseJson.getJSONObject("data"));
                        view.onConferenceUpdated(roomConfig);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(TAG).d("getTerminalAccount" + error);
            }
        });
    }

    @Override
    public void callTerminal(Conference conference) {
        if (CommonUtils.isNetworkAvailable(context)) {
            dialTerminal(conference);
        } else {
            CommonUtils.showToast(context, context.getResources().getString(R.string.str_network_error));
        }
    }

    private void dialTerminal(Conference conference) {
        long current = System.currentTimeMillis();
        // Whole seconds, truncated. With the last success 7.4 s ago, deltaTime is 7, which is
        // under 10, so the toast shows a remaining time of 10 - 7 = 3 and no call is made.
        long deltaTime = (current - lastCallTime) / 1000;
        if (deltaTime < 10) {
            String remainingTime = "" + (10 - (System.currentTimeMillis() - lastCallTime) / 1000);
            CommonUtils.showToast(context, String.format(context.getResources().getString(R.string.str_call_10s_later), remainingTime));
            return;
        }

        // The analytics event is logged before the request is sent, whatever its outcome.
        MobclickAgent.onEvent(context, "terminal_join");
        JSONObject data = new JSONObject();
        try {
            // Sends the conference's getHostAvatar value as "number" and its password as "pin".
            data.put("number", conference.getHostAvatar());
            data.put("pin", conference.getPassword());
            data.put("terminalAddress", terminalAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TerminalCallApi.callTerminal(data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(TAG).d("apiCallTerminal" + result);
                // Here the result is cast to JSONObject directly, while the list and account
                // loaders parse result.toString().
                JSONObject responseJson = (JSONObject) result;
                try {
                    if (responseJson.getBoolean("success")) {
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_called));
                        // The cooldown starts only on success; a rejected or failed call can be
                        // retried at once.
                        lastCallTime = System.currentTimeMillis();
                    } else {
                        CommonUtils.showToast(context, responseJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(TAG).d("apiCallTerminal" + error);
                // Empty error text produces no toast, only the log line.
                if (!CommonUtils.isEmpty(error)) {
                    CommonUtils.showToast(context, error.toString());
                }
            }
        });
    }
}
