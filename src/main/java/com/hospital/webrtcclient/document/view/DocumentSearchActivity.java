/*
 * Searches documents as the user types and shows three short result lists. Each text change
 * cancels pending requests, gives the keyword to the three adapters for highlighting and, unless
 * it is blank, asks DocumentListPresenter for up to three rows of each section. The presenter
 * answers through the DocumentSearchView methods, each documented here with what it does on this
 * screen. Row and view clicks go straight to the presenter, which also holds the pick mode and
 * selection read from the intent.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.hospital.webrtcclient.document.presenter.DocumentListPresenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Document search: up to three rows of each section (my documents, recordings, files shared with
 * me), each with a "more" entry that opens the whole section in MoreFileActivity. In pick mode a
 * row's choose icon selects it for the documents tab.
 */
public class DocumentSearchActivity extends CCIBaseActivity implements DocumentSearchView, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Must exist before initViews, since initList reads its select mode.
     */
    private DocumentListPresenter presenter;

    /**
     * The three lists are owned here and shared with their adapters, so setRows changes them in
     * place and never replaces them.
     */
    private ArrayList<DocumentItem> resolutionDocs = new ArrayList<>();
    private ArrayList<DocumentItem> recordDocs = new ArrayList<>();
    private ArrayList<DocumentItem> shareDocs = new ArrayList<>();
    private DocumentAdapter resolutionAdapter;
    private DocumentAdapter recordAdapter;
    private DocumentAdapter shareAdapter;

    private View resolutionMore;
    private View recordMore;
    private View shareMore;

    /**
     * The trimmed search text, kept so selectPosition can hand it to MoreFileActivity; it is the
     * raw text, not the encoded one.
     */
    private String keyword = "";

    private DocumentAdapter initList(int listId, ArrayList<DocumentItem> docs) {
        ListView listView = (ListView) findViewById(listId);
        // Each adapter takes pick mode once, at creation, so the presenter must have read the
        // intent before this runs.
        DocumentAdapter adapter = new DocumentAdapter(this, docs, presenter.isSelectMode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return adapter;
    }

    private void initViews() {
        ((ClearEditText) findViewById(R.id.search_edit)).addTextChangedListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        resolutionMore = findViewById(R.id.document_more_relative);
        recordMore = findViewById(R.id.video_more_relative);
        shareMore = findViewById(R.id.share_more_relative);
        resolutionMore.setOnClickListener(this);
        recordMore.setOnClickListener(this);
        shareMore.setOnClickListener(this);

        resolutionAdapter = initList(R.id.document_list, resolutionDocs);
        resolutionAdapter.setChooseListener(new DocumentAdapter.OnChooseListener() {
            @Override
            public void onChoose(DocumentItem documentItem) {
                presenter.onSelectResolution(documentItem);
            }
        });
        recordAdapter = initList(R.id.video_list, recordDocs);
        recordAdapter.setChooseListener(new DocumentAdapter.OnChooseListener() {
            @Override
            public void onChoose(DocumentItem documentItem) {
                presenter.onSelectRecord(documentItem);
            }
        });
        // The shared list gets no choose listener, so shared files cannot be picked from this
        // screen.
        shareAdapter = initList(R.id.share_list, shareDocs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_search);

        presenter = new DocumentListPresenter(this, this);
        // Runs before initViews, whose adapters depend on the select mode read here.
        presenter.readIntentExtras(getIntent());
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending searches so no reply updates this screen after it is destroyed.
        presenter.cancelRequests();
        super.onDestroy();
    }

    /**
     * Closes the search.
     */
    @Override
    public void showLoading() {
        finish();
    }

    /**
     * Redraws the three sections.
     */
    @Override
    public void hideLoading() {
        resolutionAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the "more" entry of my documents.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        resolutionMore.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the "more" entry of the recordings.
     */
    @Override
    public void setEditMode(boolean isEditMode) {
        recordMore.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the "more" entry of the shared files.
     */
    @Override
    public void setFolderMode(boolean folderMode) {
        shareMore.setVisibility(folderMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens one whole section (1 my documents, 2 recordings, 3 shared files) for the keyword.
     */
    @Override
    public void selectPosition(int rightPosition) {
        Intent intent = new Intent(this, MoreFileActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_MORE_FILE_TYPE, rightPosition);
        intent.putExtra(BroadcastConstants.EXTRA_MORE_FILE_KEY, keyword);
        intent.putExtra(BroadcastConstants.EXTRA_FILE_EDIT, presenter.isSelectMode());
        // The presenter's selection goes along so picks made in MoreFileActivity continue it.
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, presenter.getSelectedDocs());
        startActivity(intent);
    }

    /**
     * Plays a shared recording.
     */
    @Override
    public void addDocument(DocumentItem documentItem) {
        Intent intent = new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        // The item is converted for the player's RECORDVIDEOBEAN key, the key showConferenceDialog
        // also uses, and its conference is passed beside it.
        intent.putExtra("RECORDVIDEOBEAN", DocumentParser.toConferenceRequest(documentItem));
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, documentItem.getConference());
        startActivity(intent);
    }

    @Override
    public void refreshDocumentLists(ArrayList<DocumentItem> mDocumentRecentList, ArrayList<DocumentItem> mDocumentFolderList,
                                     ArrayList<DocumentItem> mDocumentFavoriteList) {
        // The presenter's recent, folder and favourite lists fill my documents, recordings and
        // shared files, in that order.
        setRows(resolutionDocs, mDocumentRecentList);
        setRows(recordDocs, mDocumentFolderList);
        setRows(shareDocs, mDocumentFavoriteList);
        hideLoading();
    }

    private void setRows(ArrayList<DocumentItem> rows, ArrayList<DocumentItem> docs) {
        // Copying first keeps the rows when docs is the very list rows; clearing rows directly
        // would empty docs too before addAll.
        ArrayList<DocumentItem> copy = new ArrayList<>(docs);
        rows.clear();
        rows.addAll(copy);
    }

    @Override
    public void showMessage(String text) {
        CommonUtils.showToast(this, text);
    }

    /**
     * Plays a recording of a meeting.
     */
    @Override
    public void showConferenceDialog(TransferTask transferTask, Conference conference) {
        Intent intent = new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra("RECORDVIDEOBEAN", transferTask);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so text of only spaces counts as empty.
        keyword = s.toString().trim();
        // Pending replies for the previous text are cancelled first, so an older search cannot
        // overwrite newer results.
        presenter.cancelRequests();
        resolutionAdapter.setKeyword(keyword);
        recordAdapter.setKeyword(keyword);
        shareAdapter.setKeyword(keyword);
        if (CommonUtils.isEmpty(keyword)) {
            // A blank keyword empties all three lists and hides every more entry without sending a
            // request.
            refreshDocumentLists(new ArrayList<DocumentItem>(), new ArrayList<DocumentItem>(), new ArrayList<DocumentItem>());
            setRefreshing(false);
            setEditMode(false);
            setFolderMode(false);
            return;
        }
        // Sent URL-encoded, as MoreFileActivity sends it; three rows of each section.
        String query = keyword;
        try {
            query = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        presenter.loadDocuments(query, DocumentParser.buildQueryJson(query, true, true, true, 1, 3));
    }

    @Override
    public void onClick(View v) {
        // Every clicked view, the cancel text and the three more entries, is left to the presenter
        // to tell apart.
        presenter.onViewClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks from all three lists arrive here; parent lets the presenter tell which list
        // was tapped.
        presenter.onItemClick(parent, view, position, id);
    }
}
