/*
 * Loads the user's recorded videos in pages of ten and opens a recording from its conference.
 * loadPage fetches one page, merges it into items according to the view's isRefresh flag and
 * pushes the whole list with setRecords. queryConference fetches the conference by the item's
 * conference subject and sends the matching transfer task and the conference to the play screen.
 * Callers reach both through the DocumentListHandler contract.
 */
package com.hospital.webrtcclient.document.presenter;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.view.DocumentListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoPresenter implements DocumentListHandler {

    /**
     * Holds every page loaded so far; only a refreshing load that returns rows replaces it.
     */
    private ArrayList<DocumentItem> items;
    private DocumentListView view;
    private String tag = "MyRecordVideoFragment";
    private final MyApplication app;

    public MyVideoPresenter(DocumentListView view) {
        items = new ArrayList<>() ;
        this.view = view;
        app =  MyApplication.getInstance();
    }

    @Override
    public void cancelRequest() {
        DocumentApi.cancelDocumentRequests();
    }

    @Override
    public void loadPage(int index) {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Logger.t("getMyVideoList").d(response);
                    JSONObject responseObj = (JSONObject)response;
                    if (responseObj.getBoolean("success")) {
                        view.setRefreshEnabled(true);
                        view.setLoadMoreEnabled(true);

                        // Divides by the same 10 used in the request: a total of 23 gives
                        // ceil(2.3) = 3 pages, and a total of 0 gives 0 pages.
                        int pages = (int) Math.ceil(responseObj.getJSONObject("data").getInt("total") / 10f);
                        view.setTotalPages(pages);

                        // 停止 loading
                        view.updateLoadMoreState();

                        JSONArray rows = responseObj.getJSONObject("data").getJSONArray("rows");
                        // An empty page keeps the items already loaded.
                        if (rows.length() > 0) {
                            if (view.isRefresh()) {
                                items.clear();
                            }
                            items.addAll(DocumentParser.parseForListView(view,rows));
                        } else {
                            view.showToast(R.string.str_no_data);
                        }
                    }else {
                        // success=false turns off both gestures, and setRecords below still pushes
                        // the unchanged list.
                        view.setRefreshEnabled(false);
                        view.setLoadMoreEnabled(false);
                    }

                    view.setRecords(items);

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.setRefreshEnabled(false);
                    view.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A transport failure turns off only refresh and leaves the list and load more as
                // they were.
                view.setRefreshEnabled(false);
            }
        };

        // This page size has to match the divisor in the page count above, or the last page number
        // will be wrong.
        DocumentApi.getMyVideo(index,10,callback);
    }

    @Override
    public void queryConference(final DocumentItem item) {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(tag).d("queryConfById response " + response.toString());
                try {
                    JSONObject result = new JSONObject(response.toString());
                    if (result.getBoolean("success")) {
                        JSONObject entity = result.getJSONObject("data");
                        TransferTask targetTask = new TransferTask();
                        Conference conf = new Conference();

                        ArrayList<TransferTask> taskList = new ArrayList<>();
                        // The parsed conference replaces the placeholder created above, and its
                        // tasks are copied into a local list before the search.
                        conf = ConferenceParser2.parseConference(entity);
                        taskList.addAll(conf.getTransferTasks());
                        for (TransferTask task : taskList) {
                            if (task.getFileType().equalsIgnoreCase(String.valueOf(item.getId()))) {
                                targetTask = task;
                                break;
                            }
                        }

                        view.openPlayActivity(targetTask, conf);
                    } else {
                        // success=false shows the server message; a JSONException is only printed
                        // and nothing opens.
                        view.showMessage(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        };

        ConferenceApi2.queryMeetById(item.getConference().getSubject(), callback);
    }
}
