/*
 * Shows a paged, pull-to-refresh list of "tentative" feedback entries for the notice whose id the
 * hosting NoticeFeedbackDetailActivity supplies in onAttach. onCreateView binds the views, creates
 * a FeedbackApiClient and requests the current page, then attaches an adapter over the shared
 * items list and registers for refresh and load-more. onRefresh resets to page 1 and sets
 * refreshing, so the next success replaces the list. onLoadMore advances currentPage and appends.
 * Each success also passes the status counts from the response to the activity and re-decides
 * whether load-more stays enabled.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.adapter.NoticeFeedbackAdapter;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionalFeedbackFragment extends CurrentFragment implements OnRefreshLoadMoreListener {
    private static String tag = "NoticeFeedbackDetailActivity";

    @BindView(R.id.mysmartrefreshlayout)
    public SmartRefreshLayout mySmartRefreshLayout;
    @BindView(R.id.mylistview)
    public ListView mListView;

    private NoticeFeedbackAdapter adapter;
    private FeedbackApi feedbackApi;
    /**
     * Pages start at 1. onLoadMore increments this before requesting, and a failed load-more
     * decrements it again.
     */
    private int currentPage = 1;
    private int totalPages = 0;
    private String noticeId="";

    private ArrayList<MeetingProfile> items = new ArrayList<>();

    /**
     * page is final so the callback can compare the requested page with the page count in the
     * response.
     */
    private void loadPage(final int page){

        feedbackApi.getFeedbackByStatus(noticeId, "tentative", page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(tag).d(".apiGetFeedbackByStatus  tentative   " + response.toString());
                JSONObject jsonObject = (JSONObject)response;
                try {
                    totalPages = Integer.parseInt(jsonObject.getJSONObject("data").getString("pages"));
                    // The requested page is compared with the reported page count. For example,
                    // with pages "3", page 3 calls setEnableLoadMore(false) and pages 1 and 2 call setEnableLoadMore(true).
                    if (page == totalPages) {
                        mySmartRefreshLayout.setEnableLoadMore(false);
                    }else {
                        mySmartRefreshLayout.setEnableLoadMore(true);
                    }

                    // getActivity returns null once the fragment is detached; in that case only
                    // the count update is skipped.
                    if (getActivity() != null) {
                        ((NoticeFeedbackDetailActivity)getActivity()).updateFeedbackOptions(ConferenceJsonParser.parseNoticeCounts(jsonObject.getJSONObject("data").getJSONObject("extend")));
                    }

                    // A refresh replaces the list, and a load-more appends to it. For example, 10
                    // entries from page 1 followed by a successful page 2 with 10 more gives 20
                    // rows.
                    if (refreshing) {
                        items.clear();
                    }


                    items.addAll(ConferenceJsonParser.parseUserList((JSONObject)response));
                    refreshAdapter();
                    finishLoading(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. For example, a failed page 3 drops currentPage back to 2, and the
                // next onLoadMore requests 3 again. A failed refresh leaves it at 1.
                if (!refreshing) {
                    currentPage--;
                }
                finishLoading(false);
            }
        });



    }

    /**
     * Finishes with finishRefresh while refreshing and with finishLoadMore otherwise. Nothing happens if the layout field
     * is null.
     */
    private void finishLoading(boolean success) {
        if (mySmartRefreshLayout != null) {
            if (refreshing) mySmartRefreshLayout.finishRefresh(success);
            else mySmartRefreshLayout.finishLoadMore(success);
        }
    }

    /**
     * The adapter reads the same items list that loadPage fills, so later responses only need
     * notifyDataSetChanged to appear.
     */
    private void setupList(){
        adapter = new NoticeFeedbackAdapter(getActivity(), items, "tentative");
        mListView.setAdapter(adapter);
        mySmartRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * The null check covers a response handled before setupList has created the adapter.
     */
    private void refreshAdapter() {
        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts as true, so the first load from onCreateView counts as a refresh: it clears items and
     * finishes through finishRefresh.
     */
    private boolean refreshing = true;

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        refreshing = false;
        currentPage++;
        loadPage(currentPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshing = true;
        currentPage = 1;
        loadPage(currentPage);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a NoticeFeedbackDetailActivity; any other host throws
        // ClassCastException here.
        noticeId = ((NoticeFeedbackDetailActivity)activity).getFeedbackContent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.fragment_provisional, container, false);
        ButterKnife.bind(this, mMainView);

        feedbackApi = new FeedbackApiClient();

        // Requests currentPage, which is 1 on first creation but keeps its last value if the
        // fragment's view is created again.
        loadPage(currentPage);
        setupList();

        return mMainView;
    }


}
