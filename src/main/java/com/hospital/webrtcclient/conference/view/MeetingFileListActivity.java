/*
 * Shows one meeting's files in a ListView whose DocumentAdapter reads the same ArrayList that
 * showFiles refills in place. FileListPresenterImpl gets this activity as its FileListView. It
 * reads the intent, loads the files and owns the selection. Clicks, item taps, choose toggles and
 * activity results all go straight to it. Whether the presenter is selecting decides which title
 * bar is shown and whether the selected-count bar appears. Every view is looked up before the
 * first bar update, and loadFiles runs last, so a synchronous showFiles or bar update already
 * finds the adapter and layouts.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.presenter.FileListPresenter;
import com.hospital.webrtcclient.conference.presenter.FileListPresenterImpl;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.view.DocumentSelectedDetailActivity;

import java.util.ArrayList;

/**
 * A meeting's files (extra EXTRA_CONFERENCE_ID): open one, or pick several to share with
 * contacts; with EXTRA_IS_PRESENTATION the picked ones go to the whiteboard instead.
 */
public class MeetingFileListActivity extends CCIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FileListView, DocumentAdapter.OnChooseListener {

    private RelativeLayout titleLayout, selectedNumLayout, newTitleLayout;
    private TextView selectedNumText;
    private FileListPresenter presenter;
    /**
     * The same list instance is handed to DocumentAdapter, so it must be cleared and refilled in
     * place, never replaced, or the adapter would keep showing the old contents.
     */
    private ArrayList<DocumentItem> files = new ArrayList<>();
    private DocumentAdapter documentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_record_list);
        // The presenter is created before any view work, because readIntent, updateTitleBar and
        // updateBottomBar below all depend on it.
        presenter = new FileListPresenterImpl(this, this);
        presenter.readIntent(getIntent());
        findViewById(R.id.back_button).setOnClickListener(this);
        ListView fileListView = (ListView) findViewById(R.id.file_listview);
        documentAdapter = new DocumentAdapter(this, files);
        documentAdapter.setChooseListener(this);
        documentAdapter.setHideConfName(true);
        fileListView.setAdapter(documentAdapter);
        fileListView.setOnItemClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.title_relative);
        newTitleLayout = (RelativeLayout) findViewById(R.id.new_title_relative);
        selectedNumText = (TextView) findViewById(R.id.selected_num_text);
        selectedNumLayout = (RelativeLayout) findViewById(R.id.selected_num_relative);
        selectedNumLayout.setOnClickListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        findViewById(R.id.share_text).setOnClickListener(this);
        // These bar updates read presenter.isSelecting(), and they need titleLayout,
        // newTitleLayout and selectedNumLayout to be assigned already; calling them above the
        // findViewById lines would throw a NullPointerException.
        updateTitleBar();
        updateBottomBar();
        // Loading is started only after the adapter exists, since showFiles ends in refreshList,
        // which dereferences documentAdapter.
        presenter.loadFiles();
    }

    @Override
    public void onChoose(DocumentItem doc) {
        // The activity keeps no selected set of its own; the presenter's getSelectedFiles is the
        // only source for the count, the detail page and sharing.
        presenter.toggleSelection(doc);
    }

    @Override
    public void showFiles(ArrayList<DocumentItem> documents) {
        // Clear then addAll keeps the adapter's list reference; refreshList then tells the adapter
        // the data changed.
        files.clear();
        files.addAll(documents);
        refreshList();
    }

    @Override
    public void showError(String msg) {
        // A message that CommonUtils.isEmpty reports as empty produces no toast.
        if (!CommonUtils.isEmpty(msg)) {
            CommonUtils.showToast(this, msg);
        }
    }

    @Override
    public void updateTitleBar() {
        // The two title bars are exclusive: the plain title while browsing, the new_title bar
        // while selecting.
        titleLayout.setVisibility(presenter.isSelecting() ? View.GONE : View.VISIBLE);
        newTitleLayout.setVisibility(presenter.isSelecting() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateBottomBar() {
        // The count bar, which also opens the selected-files page, is only visible while
        // selecting.
        selectedNumLayout.setVisibility(presenter.isSelecting() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSelectedCount() {
        // The count is the size of the presenter's selection turned into a string for the format,
        // e.g. 3 selected files fill the placeholder with "3".
        selectedNumText.setText(String.format(getString(R.string.str_selected_num), presenter.getSelectedFiles().size() + ""));
    }

    @Override
    public void refreshList() {
        documentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSelectedFiles() {
        Intent intent = new Intent(this, DocumentSelectedDetailActivity.class);
        // The result returns under REQUEST_SELECTED_DOCUMENTS and reaches the presenter through
        // onActivityResult below.
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, presenter.getSelectedFiles());
        startActivityForResult(intent, BroadcastConstants.REQUEST_SELECTED_DOCUMENTS);
    }

    @Override
    public void cancelSelection() {
        // Only the presenter's selection is cleared here; the bars and the list are redrawn only
        // when the presenter calls back.
        presenter.clearSelection();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void shareFiles() {
        // The contact picker opens in choose mode for document sharing, with the selected files
        // and two empty contact lists. It is started without a result, so nothing comes back here.
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, presenter.getSelectedFiles());
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including REQUEST_SELECTED_DOCUMENTS from the selected-files page, is
        // passed on to the presenter after the base class has seen it.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }
}
