/*
 * Shows a paged list of recorded videos and lets the user select some of them for actions handled
 * by the enclosing fragments. MyVideoPresenter fetches pages and reports back through the
 * DocumentListView methods. setRecords replaces the list contents, setTotalPages and
 * updateLoadMoreState drive paging, and isRefresh tells the presenter whether the current request
 * is a first page or an appended one. Selection is kept in two places that must agree: each
 * DocumentItem's selected flag and the selectedRecords list, matched by id. Every change is pushed
 * to the parent and grandparent fragments, and EventBus events can cancel or modify the selection
 * from outside. initData relies on the presenter that initListener creates.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.RecordVideoPlayActivity;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.presenter.DocumentListHandler;
import com.hospital.webrtcclient.document.presenter.MyVideoPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * desc:我的会议室录制的视频
 */

public class MyRecordVideoFragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DocumentAdapter.OnChooseListener, DocumentListView, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    private String logTag = "MyRecordVideoFragment";

    @BindView(R.id.video_list)
    public ListView video_listview;
    @BindView(R.id.mysmartrefreshlayout)
    public SmartRefreshLayout smartRefreshLayout;

    private DocumentAdapter adapter;

    /**
     * One-based index of the last requested page. A refresh resets it to 1, and load-more
     * pre-increments it.
     */
    private int pageIndex = 1;
    /**
     * Set by the presenter and compared with pageIndex in updateLoadMoreState. It stays 0 until
     * the presenter sets it.
     */
    private int totalPages = 0;
    /**
     * True while a pull-to-refresh or first load is in flight and false during load-more. Reported
     * to the presenter through isRefresh.
     */
    private boolean refreshMode = true;
    private DocumentListHandler presenter;

    /**
     * The adapter keeps a reference to this exact list, so setRecords clears and refills it
     * instead of assigning a new list.
     */
    private ArrayList<DocumentItem> records = new ArrayList<DocumentItem>();
    /**
     * Replaced in initView by the list passed in the fragment arguments, so a selection made
     * elsewhere carries over.
     */
    private ArrayList<DocumentItem> selectedRecords = new ArrayList<DocumentItem>();
    /**
     * When true, tapping a row toggles its selection instead of opening playback.
     * updateSelectionCount sets it from whether selectedRecords is empty.
     */
    private boolean selectMode = false; // 是否为选择模式

    /**
     * Reads doc's flag before the caller flips it. An already-selected doc has its first same-id
     * entry removed, and an unselected one is appended. Matching is by id, so an entry that is a
     * different instance (from the arguments or an event) is still found.
     */
    private void toggleSelection(DocumentItem doc) {
        if (doc.isSelected()) {
            for (DocumentItem recordVideoBean : selectedRecords) {
                if (recordVideoBean.getId() == doc.getId()) {
                    selectedRecords.remove(recordVideoBean);
                    break;
                }
            }
        } else {
            selectedRecords.add(doc);
        }
    }

    /**
     * Binds the adapter to records and installs the pull-to-refresh and load-more callbacks, which
     * use the presenter.
     */
    private void setupList() {
        video_listview.setOnItemClickListener(this);

        adapter = new DocumentAdapter(getActivity(), records);
        adapter.setChooseListener(this);
        video_listview.setAdapter(adapter);

        smartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Cancels any in-flight request so a late page from the old sequence is not mixed
                // into the fresh first page.
                presenter.cancelRequest();

                pageIndex = 1;
                refreshMode = true;
                presenter.loadPage(pageIndex);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(this);
        if(smartRefreshLayout != null) {
            // Ends any refresh state after a 1000 ms delay, reported as not successful.
            smartRefreshLayout.finishRefresh(1000, false);
        }
    }

    /**
     * Casts the parent to MyDocumentFragment and the grandparent to DocumentFragment, so this
     * fragment only works nested in that order. For example, with two items selected the parent
     * shows count 2, the banner becomes visible and the grandparent receives flag 1 with the list.
     * With none selected, the banner hides and flag 0 is sent.
     */
    private void updateSelectionCount() {
        DocumentFragment grandParenrtFrag = (DocumentFragment)this.getParentFragment().getParentFragment();
        ((MyDocumentFragment) getParentFragment()).updateSelectedCount(selectedRecords.size());
        if (selectedRecords.size() > 0) {
            selectMode = true;
            //show title and hide other title
            View tileRelative = getParentFragment().getView().findViewById(R.id.selected_num_relative);
            tileRelative.setVisibility(View.VISIBLE);
            //update buttons status
            grandParenrtFrag.updateSelectedDocuments(1, selectedRecords);
        } else {
            selectMode = false;
            //show title and hide other title
            View tileRelative = getParentFragment().getView().findViewById(R.id.selected_num_relative);
            tileRelative.setVisibility(View.GONE);
            //update buttons status
            grandParenrtFrag.updateSelectedDocuments(0, selectedRecords);
        }
    }

    /**
     * Clears every item's flag and the list together so the two views of the selection stay
     * consistent, then refreshes the count and rows.
     */
    private void clearSelection() {
        for (DocumentItem recordVideoBean : records) {
            recordVideoBean.setSelected(false);
        }
        selectedRecords.clear();
        updateSelectionCount();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        // Registers with EventBus when the layout is requested; onDestroyView unregisters. The
        // isRegistered guard avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_my_record_video;
    }

    @Override
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public void openPlayActivity(TransferTask task, Conference conference) {
        // Uses the same "RECORDVIDEOBEAN" extra key as MyShareFragment.openRecord, here carrying a
        // TransferTask.
        Intent intent = new Intent(getActivity(), RecordVideoPlayActivity.class);
        intent.putExtra("RECORDVIDEOBEAN", task);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(intent);
    }

    @Override
    public void onChoose(DocumentItem recordVideoBean) {
        // The toggle must run before the flag flip below, because toggleSelection decides between
        // add and remove from the current flag.
        toggleSelection(recordVideoBean);
        updateSelectionCount();
        recordVideoBean.setSelected(!recordVideoBean.isSelected());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        refreshMode = false;
        // Pre-increment requests the next page. After page 1 is shown, this asks for page 2.
        presenter.loadPage(++pageIndex);
    }

    @Override
    public void setRecords(ArrayList<DocumentItem> itemList) {
        records.clear();
        records.addAll(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // Can replace the initially empty list with whatever the caller passed under
        // EXTRA_SELECTED_DOCS.
        selectedRecords = (ArrayList<DocumentItem>) getArguments().get(BroadcastConstants.EXTRA_SELECTED_DOCS);
    }

    @Override
    public void showToast(int strId) {
        CommonUtils.showToast(getActivity(), getResources().getString(strId));
    }

    @Override
    public void showMessage(String text) {
        CommonUtils.showToast(getActivity(), text);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh(enabled);
        }
    }

    @Override
    public boolean isSelected(DocumentItem item) {
        // Linear id comparison against selectedRecords, so an item counts as selected even if it
        // is a different instance.
        for (DocumentItem selectedRecord : selectedRecords) {
            if (selectedRecord.getId() == item.getId()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void initListener() {
        // The presenter must exist before setupList installs the refresh callbacks that call it.
        presenter = new MyVideoPresenter(this);
        setupList();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishLoadMore(enabled);
        }
    }

    @Override
    public void initData() {
        presenter.loadPage(pageIndex);
    }

    @Override
    public void updateLoadMoreState() {
        // For example, with totalPages 3 load-more is disabled once pageIndex reaches 3. While
        // totalPages is still 0, page 1 does not match, so load-more stays enabled.
        if(pageIndex == totalPages) {
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
        } else {
            smartRefreshLayout.setNoMoreData(false);
            smartRefreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public boolean isRefresh() {
        return refreshMode;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(Event event) {
        if (event.getType() == Event.EventType.CANCEL_DOC_SELECTED) {
            selectMode = false;
            clearSelection();
            return;
        }

        if (event.getType() != Event.EventType.MODIFY_DOC_SELECTED_RECORD) {
            return;
        }

        DocumentItem eventRecordVideoBean = event.getDocument();

        // 更新面板显示文档
        eventRecordVideoBean.setPinned(false);
        // Copies records first because setRecords clears records before adding from its argument.
        // Passing records itself would leave it empty.
        ArrayList<DocumentItem> newList = new ArrayList<DocumentItem>();
        newList.addAll(records);
        for (DocumentItem recordVideoBean : newList) {
            if (recordVideoBean.getId() == eventRecordVideoBean.getId()) {
                recordVideoBean.setSelected(eventRecordVideoBean.isSelected());
                break;
            }
        }
        setRecords(newList);

        // 维护记忆变量
        if (eventRecordVideoBean.isSelected())
            selectedRecords.add(eventRecordVideoBean);
        // Iterates a copy so the removal from selectedRecords does not run against the list being
        // looped over.
        ArrayList<DocumentItem> newList2 = new ArrayList<DocumentItem>();
        newList2.addAll(selectedRecords);
        for (DocumentItem recordVideoBean : newList2) {
            // Removes only the first entry with the event's id, and only when the event reports
            // the document as unselected.
            if (recordVideoBean.getId() == eventRecordVideoBean.getId() && !eventRecordVideoBean.isSelected()) {
                selectedRecords.remove(recordVideoBean);
                break;
            }
        }
        updateSelectionCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode a tap behaves like onChoose: toggle first, then flip the flag. Otherwise
        // the item goes to presenter.queryConference, and openPlayActivity is the view callback
        // that starts playback.
        switch (parent.getId()) {
            case R.id.video_list:
                DocumentItem doc = records.get(position);
                if (selectMode) {
                    toggleSelection(doc);
                    updateSelectionCount();
                    doc.setSelected(!doc.isSelected());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    presenter.queryConference(records.get(position));
                    Logger.t(logTag).d("item clicked position :" + position);
                }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        Logger.t(logTag).d("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.t(logTag).d("onStop");
        super.onStop();
    }
}
