/*
 * Fetches feedback counts for one meeting through FeedbackApi and turns them into four tab titles
 * on a TabTitlesView. loadFeedbacks sends the meeting id; the callback reads attending,
 * unattending, tentative and unfeedback from data, formats each into a string resource and hands
 * the array to the view in that order. A reply with success false shows its msg as a toast, while
 * transport failures and JSON errors leave the tabs as they were.
 */
package com.hospital.webrtcclient.conference.presenter;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.view.TabTitlesView;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFeedbackPresenterImpl implements NoticeFeedbackPresenter {


    private static String tag = "NoticeFeedbackDetailActivity";

    private FeedbackApi feedbackApi;

    private TabTitlesView view;

    /**
     * Last titles built by loadFeedbacks; null until a successful reply with data arrives.
     */
    private String[] titles;

    public NoticeFeedbackPresenterImpl(TabTitlesView view) {
        this.view = view;
        feedbackApi = new FeedbackApiClient();
    }

    @Override
    public void loadFeedbacks(String meetingId) {

        final MyApplication app = MyApplication.getInstance();
        feedbackApi.getFeedbackNum(meetingId, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(Object data) {

                        Logger.t(tag).d("getFeedbacks   " + data);
                        final JSONObject obj = (JSONObject) data;

                        try {
                            if (obj.getBoolean("success")) {

                                // Skips the update when the string form of data is empty; if any
                                // of the four counts is missing, getInt throws and the catch
                                // leaves the tabs unchanged.
                                if (!CommonUtils.isEmpty(obj.get("data").toString())) {
                                    JSONObject info = obj.getJSONObject("data");
                                    int attending = info.getInt("attending");
                                    int unattending = info.getInt("unattending");
                                    int tentative = info.getInt("tentative");
                                    int unfeedback = info.getInt("unfeedback");

                                    // Each resource is a format string that takes its count as
                                    // text, e.g. attending 5 is passed as "5"; the order join,
                                    // refuse, provisional, ignore sets the tab order.
                                    titles = new String[]{String.format(
                                            app.getApplicationContext().getResources()
                                                    .getString(R.string.str_notice_join),
                                            attending + ""), String.format(app.getApplicationContext().getResources()
                                            .getString(R.string.str_notice_refuse), unattending + ""), String.format(app.getApplicationContext().getResources()
                                            .getString(R.string.str_notice_provisional), tentative + ""), String.format(app.getApplicationContext().getResources()
                                            .getString(R.string.str_notice_ignore), unfeedback + "")};

                                    view.setTabTitles(titles);
                                }
                            } else {


                                // getString throws when msg is absent, so in that case no toast is
                                // shown.
                                CommonUtils.showToast(app.getApplicationContext(),
                                        obj.getString("msg"));


                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Transport failures are ignored, and the tabs keep their previous titles.
                    @Override
                    public void onFailure(String data) {

                    }
                }

        );


    }
}
