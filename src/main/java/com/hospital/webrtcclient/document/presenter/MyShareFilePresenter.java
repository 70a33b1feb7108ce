/*
 * Loads the files the user has shared into a grid, page by page, and marks single files as read.
 * loadMyShareFiles merges each page into items according to the view's isRefresh flag and pushes
 * the whole list with setRecords. The page count uses the requested pageSize. markAsRead changes
 * the item object the grid already holds, so once the server confirms, the grid and its parent
 * only need a redraw.
 */
package com.hospital.webrtcclient.document.presenter;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.view.DocumentGridView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShareFilePresenter {

    /**
     * Shared by every page reply and cleared only when the view reports a refresh.
     */
    private ArrayList<DocumentItem> items;
    private DocumentGridView view;
    private String tag = "MyShareFragment";

    public MyShareFilePresenter(DocumentGridView view) {
        items = new ArrayList<>();
        this.view = view;
    }

    public void cancelRequest() {
        DocumentApi.cancelDocumentRequests();
    }

    /**
     * pageSize is final so the anonymous callback can divide by it.
     */
    public void loadMyShareFiles(int pageIndex, final int pageSize,String[] groupName) {
        DocumentApi.getMyShareFiles(pageIndex, pageSize, groupName, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Logger.t("getMyShareFile").d(response);
                    JSONObject responseObj = (JSONObject) response;
                    if (responseObj.getBoolean("success")) {
                        view.setRefreshEnabled(true);
                        view.setLoadMoreEnabled(true);
                        // The page count uses the requested pageSize, so a total of 5 with a page
                        // size of 10 gives 1 page.
                        int pages = (int) Math.ceil(responseObj.getJSONObject("data").getInt("total") / (float) pageSize);
                        view.setTotalPages(pages);

                        // Called before the rows are handled, so loading ends even for an empty
                        // page.
                        view.updateLoadMoreState();

                        JSONArray rows = responseObj.getJSONObject("data").getJSONArray("rows");
                        if (rows.length() > 0) {
                            if (view.isRefresh()) {
                                items.clear();
                            }
                            items.addAll(DocumentParser.parseForGridView(view,rows));
                        } else {
                            // An empty page clears the items only when the view is refreshing.
                            if (view.isRefresh()) {
                                items.clear();
                            }
                            view.showToast(R.string.str_no_data);
                        }
                    } else {
                        // success=false turns off both gestures, yet setRecords below still pushes
                        // the previous items.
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
                // On a transport failure only refresh is turned off, and setRecords is not called.
                view.setRefreshEnabled(false);
            }
        });
    }

    /**
     * The item is flagged read only after a success reply, then the grid is redrawn and its parent
     * refreshed. A success=false reply or transport error shows its message only when that message
     * is non-empty.
     */
    public void markAsRead(final DocumentItem item)  {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Logger.t("setDocumentRead").d(response);
                    JSONObject result = (JSONObject)response;
                    if(result.getBoolean("success")){
                        item.setRead(true);
                        view.notifyDataChanged();
                        view.refreshParent();
                    }else{
                        if(!CommonUtils.isEmpty(result.getString("msg"))){
                            view.showMessage(result.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(tag).d(error);
                if(!CommonUtils.isEmpty(error)){
                    view.showMessage(error);
                }
            }
        };

        DocumentApi.setDocumentRead(item, true, callback);
    }
}
