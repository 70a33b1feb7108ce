/*
 * Drives the document selection screen of a conference whiteboard. Polling reloads the document
 * list through WhiteboardApi every six seconds and, while sharing or media is active, also sends a
 * heartbeat. Choosing a document fetches its resource flag; the answer decides between resetting
 * the app-wide whiteboard state and opening the drawing screen, ending a running share first, or
 * only showing a hint. The conference comes from the launching intent, and its subject is the ID
 * sent when listing documents and uploading pictures.
 */
package com.hospital.whiteboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.myhomepage.UploadImage;
import com.hospital.whiteboard.api.WhiteboardApi;
import com.hospital.whiteboard.drawview.types.DrawOperationType;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.util.DemoFileParser;
import com.hospital.whiteboard.view.DrawActivity;
import com.hospital.whiteboard.view.PresentationSelectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationSelectPresenter implements PresentationPresenter {
    private static String TAG = "PresentationSelect";

    private PresentationSelectView view;
    private Conference conference = new Conference();
    private ArrayList<BoardInfo> presentations = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * The runnable is created in the constructor because it calls back into this instance; until
     * then it is null, which the guards in startPolling and stopPolling check.
     */
    private Runnable pollRunnable = null;

    private boolean readOnly = false;

    private Context context;

    public PresentationSelectPresenter(PresentationSelectView view, Context context) {
        this.view = view;
        this.context = context;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                startPolling();
            }
        };
    }

    private void showDocument(BoardInfo boardInfo) {
        view.openDrawing(boardInfo);
    }

    /**
     * Returns the app-wide whiteboard state to empty: a blank presentation, no draw history, page
     * 1, and sharing and media off; DrawPresenter.readIntent later reads the page stored here.
     */
    private void resetSession() {
        MyApplication.getInstance().setPresentationInfo(new BoardInfo());
        MyApplication.getInstance().setDrawHistory(new JSONArray());
        MyApplication.getInstance().setWhiteboardPage(1);
        MyApplication.getInstance().setSharingActive(false);
        MyApplication.getInstance().setMediaActive(false);
    }

    @Override
    public void loadPresentations() {
        WhiteboardApi.getTransferDoc(conference.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(TAG).d(response);
                JSONObject jsonObject = (JSONObject) response;

                try {
                    // getBoolean throws JSONException when "success" is missing, and the catch
                    // below then hides the refresh indicator.
                    if (jsonObject.getBoolean("success")) {
                        if (CommonUtils.hasKey(jsonObject, "data")) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // The list is cleared and then refilled, so it is replaced rather than
                            // appended; a response without "data" leaves the old list in place.
                            presentations.clear();
                            presentations.addAll(DemoFileParser.parseFileList(dataArray));
                            view.updateItems(presentations);
                            // true reports a successful refresh (finishRefresh(success)); the
                            // indicator is hidden either way.
                            view.setRefreshing(true);
                        } else {
                            view.setRefreshing(false);//隐藏刷新进度
                        }
                    } else {
                        view.setRefreshing(false);//隐藏刷新进度
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.setRefreshing(false);//隐藏刷新进度
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.t(TAG).d(errorMessage);

                view.setRefreshing(false);//隐藏刷新进度
            }
        });
    }

    @Override
    public void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            conference = (Conference) bundle.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
            // A missing flag defaults to true, which makes readOnly false.
            readOnly = !bundle.getBoolean(BroadcastConstants.EXTRA_IS_WHITEBOARD, true);
        }
    }

    @Override
    public void uploadPicture(UploadImage uploadImage) {
        // The results are only logged, so the caller gets no sign that the upload finished.
        WhiteboardApi.uploadTransferPic(conference.getSubject(), uploadImage, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(TAG).d(response);

            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.t(TAG).d(errorMessage);

            }
        });
    }

    @Override
    public void loadResources(final BoardInfo boardInfo) {
        WhiteboardApi.getWhiteBoardResources(R.string.api_get_resource, boardInfo.getPath(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.d("getResources", "   " + response.toString());
                    // The response arrives as text and is parsed here; a non-boolean "data" throws
                    // JSONException, which is only printed, so nothing is shown to the user.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("data")) {
                            resetSession();
                            showDocument(boardInfo);
                        } else {
                            if (MyApplication.getInstance().isSharingActive() || MyApplication.getInstance().isMediaActive()) {
                                // Media takes precedence: it is ended as a blank whiteboard at
                                // page 1, and otherwise the current presentation is ended at its
                                // stored page.
                                if (MyApplication.getInstance().isMediaActive())
                                    MyApplication.getInstance().endWhiteboard(context, conference, new BoardInfo(), DrawOperationType.whiteBoard, 1);
                                else
                                    MyApplication.getInstance().endWhiteboard(context, conference,
                                            MyApplication.getInstance().getPresentationInfo(), DrawOperationType.demoFile, MyApplication.getInstance().getWhiteboardPage());
                                // resetSession must come after endWhiteboard, because the
                                // arguments above read the presentation info and the page that
                                // resetSession overwrites.
                                resetSession();

                                // Any open drawing screen is closed before the chosen document
                                // opens.
                                if (DrawActivity.getInstance() != null)
                                    DrawActivity.getInstance().closeActivity();

                                showDocument(boardInfo);
                            } else {
                                resetSession();
                                view.showToast(context.getString(R.string.str_resource_hint));
                            }
                        }
                    } else {
                        view.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure is ignored, and the user sees no message.
            @Override
            public void onFailure(String s) {

            }
        });
    }

    @Override
    public void startPolling() {
        loadPresentations();

        if (MyApplication.getInstance().isMediaActive() || MyApplication.getInstance().isSharingActive())
            MyApplication.getInstance().sendHeartbeat(context, conference);

        // Each run schedules the next one in 6000 ms, so calling startPolling again while a chain
        // runs adds a second chain; stopPolling's removeCallbacks clears every pending post.
        if (handler != null && pollRunnable != null)
            handler.postDelayed(pollRunnable, 6000);
    }

    @Override
    public void stopPolling() {
        if (handler != null && pollRunnable != null)
            handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void openDrawing() {
        view.openFileList(conference);
    }

    @Override
    public void openPresentation() {
        view.openGallery();
    }

    @Override
    public void showEmptyState() {
        view.takePhoto();
    }

    @Override
    public Conference getConference() {
        return conference;
    }
}
