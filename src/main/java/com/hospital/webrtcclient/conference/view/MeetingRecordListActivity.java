/*
 * Shows a list of meeting-record documents and hands every click, item click and activity result
 * to a MeetingRecordPresenter held as a FilePresenter. The presenter calls back through the view
 * methods to replace the rows, switch selection mode on or off, update the selected count, or open
 * the video player, the sharing contact chooser or the selected-documents detail screen. The
 * selection itself lives in the presenter and is read through getSelectedRecords, while the row
 * list is shared with the adapter. onCreate must create the presenter before initViews, because
 * the visibility updates in initViews ask the presenter whether selection mode is on. An EventBus
 * subscription lets a CANCEL_DOC_SELECTED event end selection mode.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.RecordVideoPlayActivity;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.conference.presenter.FilePresenter;
import com.hospital.webrtcclient.conference.presenter.MeetingRecordPresenter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.view.DocumentSelectedDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class MeetingRecordListActivity extends CCIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,MeetingRecordListView, DocumentAdapter.OnChooseListener {

    private RelativeLayout titleLayout, selectedNumLayout, newTitleLayout;
    private ListView fileListView;
    private TextView selectedNumText;
    private FilePresenter presenter;

    /**
     * Despite its name, this holds every row the adapter displays. The adapter is built with this
     * same reference, so it must be refilled in place, never reassigned.
     */
    private ArrayList<DocumentItem> selectedDocuments = new ArrayList<>();
    private DocumentAdapter documentAdapter = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Before initViews has run, this call does nothing, because refreshList guards against a
        // null adapter.
        refreshList();
    }

    private void initViews(){
        ((LinearLayout) findViewById(R.id.back_button)).setOnClickListener(this);
        fileListView = (ListView)findViewById(R.id.file_listview);
        documentAdapter = new DocumentAdapter(this,selectedDocuments);
        documentAdapter.setChooseListener(this);
        documentAdapter.setHideConfName(true);
        fileListView.setAdapter(documentAdapter);
        fileListView.setOnItemClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.title_relative);
        newTitleLayout = (RelativeLayout) findViewById(R.id.new_title_relative);
        // This runs before selectedNumLayout is looked up, which is fine because it only touches
        // the two title layouts.
        updateTitleVisibility();
        selectedNumText = (TextView)findViewById(R.id.selected_num_text);
        selectedNumLayout = (RelativeLayout)findViewById(R.id.selected_num_relative);
        selectedNumLayout.setOnClickListener(this);
        // This has to follow the lookup above, or the null guard would skip it and the count bar
        // would keep its layout-defined visibility.
        updateSelectedLayout();
        ((TextView) findViewById(R.id.cancel_text)).setOnClickListener(this);
        ((TextView) findViewById(R.id.share_text)).setOnClickListener(this);
    }

    @Override
    public void close(){
        finish();
    }

    @Override
    public void openRecordVideo(TransferTask task, Conference conference){
        Intent intent = new Intent(this, RecordVideoPlayActivity.class);
        intent.putExtra("RECORDVIDEOBEAN", task);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(intent);
    }

    // Choosing a document switches the list into selection mode
    @Override
    public void onChoose(DocumentItem doc){
        // Selection mode is turned on first, and then the tapped document is toggled in the
        // presenter's selection.
        presenter.setSelectMode(true);
        presenter.toggleRecord(doc);
    }

    @Override
    public void showToast(String msg){
        if (!CommonUtils.isEmpty(msg)) {
            CommonUtils.showToast(this, msg);
        }
    }

    @Override
    public void setDocuments(ArrayList<DocumentItem> documentItems){
        // The list is cleared and refilled rather than replaced, so the adapter's reference stays
        // valid. An empty input leaves the list empty.
        selectedDocuments.clear();
        selectedDocuments.addAll(documentItems);
        refreshList();
    }

    @Override
    public void refreshList(){
        // Calls that arrive before initViews has created the adapter are ignored.
        if(documentAdapter != null)
            documentAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateSelectedCount(){
        // The count is turned into a string and dropped into the str_selected_num template, so
        // three selected records fill the placeholder with "3".
        if(selectedNumText != null)
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), presenter.getSelectedRecords().size() +""));
    }

    @Override
    public void cancelSelection(){
        presenter.setSelectMode(false);
        presenter.clearSelection();
    }

    @Override
    public void chooseContacts(){
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        // The presenter's current selection goes to the chooser, and both contact lists start
        // empty.
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, presenter.getSelectedRecords());
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        startActivity(intent);
    }

    @Override
    public void updateSelectedLayout(){
        if(selectedNumLayout != null)
            selectedNumLayout.setVisibility(presenter.isSelectMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTitleVisibility(){
        if (titleLayout != null)
            titleLayout.setVisibility(presenter.isSelectMode() ? View.GONE : View.VISIBLE);
        if (newTitleLayout != null)
            newTitleLayout.setVisibility(presenter.isSelectMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openDocumentDetail(){
        Intent intent = new Intent(this, DocumentSelectedDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, presenter.getSelectedRecords());
        // The result comes back through onActivityResult to the presenter, tagged with
        // REQUEST_SELECTED_DOCUMENTS.
        startActivityForResult(intent, BroadcastConstants.REQUEST_SELECTED_DOCUMENTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult( requestCode,  resultCode,  data);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int i, long v3){
        presenter.onItemClick( parent,  v,  i,  v3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared activity setup runs before super.onCreate.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_record_list);
        presenter = new MeetingRecordPresenter(this, this);
        // The intent is read before loadRecords, so loading can use whatever readIntent stored.
        presenter.readIntent(getIntent());
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews();
        presenter.loadRecords();
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onEvent(Event event) {
        // Every other event type is ignored.
        if (event.getType() == Event.EventType.CANCEL_DOC_SELECTED){
            cancelSelection();
        }
    }
}
