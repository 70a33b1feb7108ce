/*
 * Loads the user's personal documents page by page and keeps the rows gathered so far in items,
 * which go to the view after each reply the callback handles. The view's isRefreshing flag decides
 * whether a page replaces or extends the list. The pageSize the caller passes also sets the page
 * count.
 */
package com.hospital.webrtcclient.document.presenter;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.view.DocumentPageView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDocumentPresenter {

    /**
     * Grows across pages until a refreshing load clears it.
     */
    private ArrayList<DocumentItem> items;
    private DocumentPageView view;

    public MyDocumentPresenter(DocumentPageView view) {
        items = new ArrayList<>();
        this.view = view;
    }

    public void cancelRequest() {
        DocumentApi.cancelDocumentRequests();
    }

    /**
     * pageSize is final so the anonymous callback can use it to compute the page count.
     */
    public void loadMyDocuments(int pageIndex, final int pageSize,String[] groupName) {
        DocumentApi.getMyPersonalDocuments(pageIndex, pageSize, groupName,new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object response) {
                try {
                    Logger.t("getMyDocuments").d(response);
                    JSONObject object = (JSONObject) response;
                    if (object.getBoolean("success")) {
                        view.setRefreshEnabled(true);
                        view.setLoadMoreEnabled(true);

                        // The page count uses the requested pageSize, so a total of 23 with a page
                        // size of 10 gives 3 pages.
                        int pages = (int) Math.ceil(object.getJSONObject("data").getInt("total") / (float) pageSize);
                        view.setLastPage(pages);

                        // Called before the rows are merged, so loading ends even when the page is
                        // empty.
                        view.updateLoadState();

                        JSONArray rows = object.getJSONObject("data").getJSONArray("rows");
                        if (rows.length() > 0) {

                            if (view.isRefreshing()) {
                                items.clear();
                            }
                            items.addAll(DocumentParser.parseForPageView(view,rows));
                        } else {
                            // An empty page clears the items only when the view is refreshing.
                            if (view.isRefreshing()) {
                                items.clear();
                            }
                            view.showToast(R.string.str_no_data);
                        }
                    } else {
                        // success=false turns off both gestures, yet updateItems below still
                        // pushes the current list.
                        view.setRefreshEnabled(false);
                        view.setLoadMoreEnabled(false);
                    }

                    view.updateItems(items);

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.setRefreshEnabled(false);
                    view.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A transport failure turns off only refresh; load more keeps its state and the
                // list is not pushed.
                view.setRefreshEnabled(false);
            }
        });
    }
}
