/*
 * Pages through the feedback entries with status "unfeedback" for one notice and shows them in a
 * pull-to-refresh list. onAttach reads the notice id and meeting from the host detail activity,
 * onCreateView binds the views and requests page 1, and the layout's pull and load-more gestures
 * call onRefresh and onLoadMore. Each response sets whether more pages may load, sends per-status
 * counts up to the host activity, and replaces or extends the list. The isRefreshing flag, set by
 * whichever gesture started the request, decides both how rows are merged and which loading
 * indicator is closed.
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
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreFeedbackFragment extends CurrentFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
  private static String TAG = "NoticeFeedbackDetailActivity";
  private FeedbackApi presenter;
  private NoticeFeedbackAdapter adapter;
  private ArrayList<MeetingProfile> feedbackList = new ArrayList<>();
  /**
   * True for a first-page reload and false for a load-more; it starts true so the initial load
   * from onCreateView replaces the list and closes as a refresh.
   */
  private boolean isRefreshing = true;
  private Conference terminalInfo;

  @BindView(R.id.mysmartrefreshlayout) public SmartRefreshLayout mySmartRefreshLayout;
  @BindView(R.id.mylistview) public ListView mListView;


  /**
   * One-based number of the page last requested; a failed load-more rolls it back.
   */
  private int currentPage = 1;
  private int totalPages = 0;
  private String noticeId = "";


  private void loadFeedback(final int page) {
    presenter.getFeedbackByStatus(noticeId, "unfeedback", page, new ApiClient.ApiCallback() {
      @Override public void onSuccess(Object obj) {
        Logger.t(TAG).d(".apiGetFeedbackByStatus  unfeedback   " + obj.toString());
        JSONObject jsonObject = (JSONObject) obj;
        try {
          // For example, with "pages" equal to "3", receiving page 3 turns load-more off, while
          // pages 1 and 2 leave it on.
          totalPages = Integer.parseInt(jsonObject.getJSONObject("data").getString("pages"));
          if (page == totalPages) {
            mySmartRefreshLayout.setEnableLoadMore(false);
          } else {
            mySmartRefreshLayout.setEnableLoadMore(true);
          }
          // getActivity() returns null once the fragment is detached, so a late response skips the
          // count update.
          if (getActivity() != null) {
            ((NoticeFeedbackDetailActivity)getActivity()).updateFeedbackOptions(ConferenceJsonParser.parseNoticeCounts(jsonObject.getJSONObject("data").getJSONObject("extend")));
          }
          // A reload replaces the whole list; a load-more appends the new page after the rows
          // already shown.
          if (isRefreshing) {
            feedbackList.clear();
          }
          feedbackList.addAll(ConferenceJsonParser.parseUserList(jsonObject));
          refreshAdapter();
          finishLoading(true);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailure(String err) {
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again;
        // for example, a failed request for page 2 puts currentPage back to 1. A failed reload
        // leaves it at 1.
        if (!isRefreshing) {
          currentPage--;
        }
        finishLoading(false);
      }
    });
  }

  /**
   * A reload ends with finishRefresh and a load-more ends with finishLoadMore, and each gets whether the request succeeded.
   */
  private void finishLoading(boolean isSuccess) {
    if (isRefreshing) {
      mySmartRefreshLayout.finishRefresh(isSuccess);
    } else {
      mySmartRefreshLayout.finishLoadMore(isSuccess);
    }
  }

  private void initAdapter() {
    adapter = new NoticeFeedbackAdapter(getActivity(), feedbackList, terminalInfo, "unfeedback");
    mListView.setAdapter(adapter);
    mySmartRefreshLayout.setOnRefreshLoadMoreListener(this);
  }

  private void refreshAdapter() {
    // The first request is issued before initAdapter runs, so this check covers any callback made
    // before the adapter exists.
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
    // The cast requires the host to be a NoticeFeedbackDetailActivity; any other host throws
    // ClassCastException here.
    NoticeFeedbackDetailActivity detailActivity = (NoticeFeedbackDetailActivity)activity;
    noticeId = detailActivity.getFeedbackContent();
    terminalInfo = detailActivity.getMeeting();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ignore_feedback, container, false);
    ButterKnife.bind(this, view);
    presenter = new FeedbackApiClient();
    // The first page is requested before the adapter is set; feedbackList already exists, so rows
    // added by the callback appear once the adapter is attached.
    loadFeedback(currentPage);
    initAdapter();
    return view;
  }

  @Override public void onDestroyView() {
    // The adapter is created in onCreateView, so it is set here whenever that method completed.
    adapter.cancelAllTimers();
    super.onDestroyView();
  }
}
