/*
 * Searches documents: text typed in the search field becomes a trimmed, URL-encoded keyword, and
 * pages of 10 results are requested through MoreFilePresenter, using a query JSON whose three
 * boolean flags depend on the presenter's mode (1, 2 or 3). The activity is the presenter's
 * DocumentListCallback, so results, page counts and load states are pushed back into it, and
 * isNewQuery tells the presenter whether the current request is a fresh search or a next page.
 * Pull-to-refresh restarts at page 1, while load-more advances pageIndex. Item clicks, choose
 * callbacks and the cancel button are passed on to the presenter, which must be created and given
 * the intent before initViews reads its select mode and folder id.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.RecordVideoPlayActivity;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.presenter.MoreFilePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MoreFileActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, DocumentAdapter.OnChooseListener,
        DocumentListCallback,
        com.scwang.smartrefresh.layout.listener.OnLoadMoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private String tag = "MoreFileActivity";

    private ListView resultListView;
    private DocumentAdapter adapter;

    private ArrayList<DocumentItem> results = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    /**
     * Page numbers start at 1; totalPages is filled in by the presenter through setTotalPages.
     */
    private int pageIndex = 1;
    private int totalPages = 0;
    // 新查询为true，加载更多为false
    private boolean isNewQuery = true;

    /**
     * Holds the URL-encoded form of the trimmed search text; for example, "a b" becomes "a+b".
     */
    private String keyword = "";

    private MoreFilePresenter presenter;

    private void initViews(){
        ClearEditText searchEdit = (ClearEditText)findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);

        ((TextView)findViewById(R.id.cancel_text)).setOnClickListener(this);

        resultListView = (ListView)findViewById(R.id.result_lv);
        // The presenter's select mode is passed to the adapter so it knows whether rows are
        // choosable.
        adapter = new DocumentAdapter(this, results, presenter.isSelectMode());
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(this);
        adapter.setChooseListener(this); // 设置选择回调

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mysmartrefreshlayout);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this);
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) this);
        if(refreshLayout != null){
            // Asks the layout to end its refresh state after a 1000 ms delay, marked as not
            // successful.
            refreshLayout.finishRefresh(1000, false);
        }


        // Because the TextWatcher is already attached, setting the folder id here runs
        // afterTextChanged, so a non-empty folder id starts the first search at once. The cursor
        // is then moved to the end of the text.
        searchEdit.setText(presenter.getFolderId());
        searchEdit.setSelection(searchEdit.getText().length());
    }

    /**
     * Picks which of the three query flags is true from the mode; for example, mode 2 on page 3
     * builds buildQueryJson(keyword, false, true, false, 3, 10). Any other mode sends no request.
     */
    private void loadDocuments(){
        switch (presenter.getMode()){
            case 1:
                presenter.requestDocuments(keyword, DocumentParser.buildQueryJson(keyword, true, false, false, pageIndex, 10));
                break;
            case 2:
                presenter.requestDocuments(keyword, DocumentParser.buildQueryJson(keyword, false, true, false, pageIndex, 10));
                break;
            case 3:
                presenter.requestDocuments(keyword, DocumentParser.buildQueryJson(keyword, false, false, true, pageIndex, 10));
                break;
            default:
                break;
        }

    }


    @Override
    public boolean isNewQuery() {
        return isNewQuery;
    }

    @Override
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public void refreshAdapter() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setResults(ArrayList<DocumentItem> results) {
        this.results.clear();
        this.results.addAll(results);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled){
        // Passes the flag to finishLoadMore, which ends the layout's loading state.
        if(refreshLayout != null){
            refreshLayout.finishLoadMore(enabled);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled){
        if(refreshLayout != null){
            refreshLayout.finishRefresh(enabled);
        }
    }

    @Override
    public void showToast(int message) {
        CommonUtils.showToast(this, getResources().getString(message));
    }


    @Override
    public void showToast(String message) {
        CommonUtils.showToast(this, message);
    }


    @Override
    public void updateLoadState(){
        // Only exact equality stops paging; for example, with totalPages 3, after two load-mores
        // pageIndex is 3 and load-more is turned off. With totalPages 0 and pageIndex 1 the else
        // branch runs and load-more stays on.
        if(pageIndex == totalPages){
            refreshLayout.setNoMoreData(true);
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public void openPlayActivity(DocumentItem fileInfoBean) {
        // Turns the item into a request bean through DocumentParser and marks the launch as a
        // shared document.
        Intent intent = new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        intent.putExtra("RECORDVIDEOBEAN", DocumentParser.toConferenceRequest(fileInfoBean));
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, fileInfoBean.getConference());
        startActivity(intent);
    }

    @Override
    public void openPlayActivity(TransferTask transferTask, Conference conference) {
        // Passes the transfer task as it is, without the shared-document flag.
        Intent intent = new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra("RECORDVIDEOBEAN", transferTask);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(intent);
    }

    @Override
    public void onChoose(DocumentItem documentItem) {
        presenter.selectFile(documentItem);
    }

    // 加载下一页
    @Override
    public void onLoadMore(RefreshLayout layout) {
        // Marks the request as a next page before advancing, so the presenter reads the new state
        // for this request.
        isNewQuery = false;

        pageIndex++;
        loadDocuments();
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // 重新查询
        presenter.cancelRequest();

        // The pending request is cancelled above before paging restarts at 1.
        pageIndex = 1;

        isNewQuery = true;

        loadDocuments();
    }

    @Override
    public void finishActivity(){
        finish();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_file);

        presenter = new MoreFilePresenter(this, this);
        presenter.readExtras(getIntent());

        initViews();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // If encoding throws, keyword keeps the trimmed text without encoding.
        keyword = s.toString().trim();
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Runs on every change, even to empty text, so old requests and rows are always dropped
        // first.
        presenter.cancelRequest();

        // 清理资源
        results.clear();

        // The adapter gets the plain trimmed text, not the encoded keyword.
        String searchText = s.toString().trim();
        adapter.setKeyword(searchText);
        refreshAdapter();

        // Empty text stops here, leaving the list empty and no request sent.
        if(CommonUtils.isEmpty(keyword)){
            return;
        }

        // A new keyword starts again from its first page.
        pageIndex = 1;
        isNewQuery = true;

        loadDocuments();
    }

    @Override
    public void onClick(View v) {
        // All clicks wired to this activity go to the presenter's cancel handler, which gets the
        // clicked view.
        presenter.onCancelClick(v);
    }
}
