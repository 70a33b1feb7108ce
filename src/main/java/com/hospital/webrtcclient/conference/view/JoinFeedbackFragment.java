/*
 * Pages through the feedback entries with status "attending" for one notice in a pull-to-refresh
 * list. onAttach takes the notice id from the host detail activity, onCreateView binds the views
 * and requests page 1, and the layout's refresh and load-more gestures re-enter loadFeedback with
 * a reset or advanced page number. Each response decides whether more pages may load, sends
 * per-status counts to the host, and replaces or extends the list, while isRefreshing records
 * which gesture started the request.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.adapter.NoticeFeedbackAdapter;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinFeedbackFragment extends CurrentFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {


  private static String TAG = "NoticeFeedbackDetailActivity";
  private FeedbackApi presenter;
  private NoticeFeedbackAdapter adapter;
  private ArrayList<MeetingProfile> feedbackList = new ArrayList<>();
  /**
   * Starts true so the first load from onCreateView clears and fills the list and closes the
   * refresh indicator.
   */
  private boolean isRefreshing = true;

  @BindView(R.id.mysmartrefreshlayout) public SmartRefreshLayout mySmartRefreshLayout;
  @BindView(R.id.mylistview) public ListView mListView;


  /**
   * One-based page last requested: onRefresh resets it to 1, onLoadMore advances it, and a failed
   * load-more steps it back.
   */
  private int currentPage = 1;
  private int totalPages = 0;
  private String noticeId = "";


  private void loadFeedback(final int page) {
    presenter.getFeedbackByStatus(noticeId, "attending", page, new ApiClient.ApiCallback() {
      @Override public void onSuccess(Object obj) {
        Logger.t(TAG).d(".apiGetFeedbackByStatus  attending   " + obj.toString());
        JSONObject jsonObject = (JSONObject) obj;
        try {
          totalPages = Integer.parseInt(jsonObject.getJSONObject("data").getString("pages"));
          // Load-more stays on until the page just received equals the server's page count; for
          // example, page 2 with "pages" equal to "2" disables it.
          if (page == totalPages) {
            mySmartRefreshLayout.setEnableLoadMore(false);
          } else {
            mySmartRefreshLayout.setEnableLoadMore(true);
          }
          // Skipped when the fragment is detached, because getActivity() then returns null.
          if (getActivity() != null) {
            ((NoticeFeedbackDetailActivity)getActivity()).updateFeedbackOptions(ConferenceJsonParser.parseNoticeCounts(jsonObject.getJSONObject("data").getJSONObject("extend")));
          }
          // A reload drops the old rows; a load-more keeps them and appends the new page.
          if (isRefreshing) {
            feedbackList.clear();
          }
          feedbackList.addAll(ConferenceJsonParser.parseUserList((JSONObject) obj));
          refreshAdapter();
          finishLoading(true);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailure(String err) {
        // Rolling back leaves the number on the last page that loaded, so the next load-more
        // requests the failed page again.
        if (!isRefreshing) {
          currentPage--;
        }
        finishLoading(false);
      }
    });
  }

  private void finishLoading(boolean isSuccess) {
    // Nothing is closed while the layout field is null, which the binding's unbind sets it to.
    if (mySmartRefreshLayout != null) {
      if (isRefreshing) {
        mySmartRefreshLayout.finishRefresh(isSuccess);
      } else {
        mySmartRefreshLayout.finishLoadMore(isSuccess);
      }
    }
  }

  private void initAdapter() {
    // Takes only the context, the list and the status, with no meeting object.
    adapter = new NoticeFeedbackAdapter(getActivity(), feedbackList, "attending");
    mListView.setAdapter(adapter);
    mySmartRefreshLayout.setOnRefreshLoadMoreListener(this);
  }

  private void refreshAdapter() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  // Loads the next page.
  @Override public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
    isRefreshing = false;
    currentPage++;
    loadFeedback(currentPage);
  }

  // Reloads from the first page.
  @Override public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
    isRefreshing = true;
    currentPage = 1;
    loadFeedback(currentPage);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a NoticeFeedbackDetailActivity, or this cast throws ClassCastException.
    NoticeFeedbackDetailActivity detailActivity = (NoticeFeedbackDetailActivity)activity;
    noticeId = detailActivity.getFeedbackContent();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_join_feedback, container, false);
    ButterKnife.bind(this, view);
    presenter = new FeedbackApiClient();
    // The request goes out before initAdapter runs; refreshAdapter's null check covers a callback
    // made before the adapter exists.
    loadFeedback(currentPage);
    initAdapter();
    return view;
  }

}
