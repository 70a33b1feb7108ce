/*
 * Shows a list of documents handed over in the starting intent and lets the user flip each one's
 * selected flag, either by tapping its row or through the adapter's choose callback; both paths go
 * through toggleDocument. When the intent's EXTRA_IS_DOCUMENT flag is true, each toggle also posts
 * two events on the default EventBus, and the adapter shows conference names. The back button
 * stores the still-selected subset as the activity result under RESULT_SELECTED_DOCUMENTS and then
 * finishes. onCreate must run loadIntentData before initViews, because the adapter is built on the
 * list that loadIntentData puts in place.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.RecordInfo;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public class DocumentSelectedDetailActivity extends CCIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced by the list under EXTRA_SELECTED_DOCS when the intent has extras. The adapter and
     * onItemClick both use this list, so a row position indexes the same item the adapter shows.
     */
    private ArrayList<DocumentItem> selectedDocs = new ArrayList<>();
    private ArrayList<RecordInfo> selectedRecords = new ArrayList<>();

    private ArrayList<TransferTask> videoBeans = new ArrayList<>();

    /**
     * False when the intent has no extras. When true, toggles are broadcast as events and
     * conference names are shown.
     */
    private boolean notifyOnChange = false;

    private ListView listView;
    private DocumentAdapter adapter;

    private void loadIntentData(){
        Bundle data = getIntent().getExtras();
        if(data != null){
            notifyOnChange = data.getBoolean(BroadcastConstants.EXTRA_IS_DOCUMENT, false);

            selectedDocs = (ArrayList<DocumentItem>) data.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
        }
    }

    /**
     * Flips the flag on the item itself, so the adapter, which holds the same item, redraws the
     * new state. Both events carry the same item and differ only in type.
     */
    private void toggleDocument(DocumentItem doc){
        doc.setSelected(!doc.isSelected());

        adapter.notifyDataSetChanged();

        if(notifyOnChange){
            postEvent(doc, Event.EventType.MODIFY_DOC_SELECTED_RECORD);
            postEvent(doc, Event.EventType.MODIFY_DOC_SELECTED_RESOLUTION);
        }
    }

    private void initViews(){
        listView = (ListView)findViewById(R.id.selected_doc_lv);
        listView.setOnItemClickListener(this);

        adapter = new DocumentAdapter(this, selectedDocs);
        listView.setAdapter(adapter);

        // The conference name is hidden exactly when toggles are not broadcast.
        adapter.setHideConfName(!notifyOnChange);
        adapter.setChooseListener(new DocumentAdapter.OnChooseListener() {
            @Override
            public void onChoose(DocumentItem documentItem) {
                toggleDocument(documentItem);
            }
        });
        adapter.notifyDataSetChanged();

        findViewById(R.id.back_button).setOnClickListener(this);
    }

    /**
     * Keeps only the items still flagged; for example, three items with the second deselected give
     * a result list of two. This only sets the result; the caller still has to finish.
     */
    private void returnSelectedResult(){
        ArrayList<DocumentItem> selected = new ArrayList<>();

        for (DocumentItem doc : selectedDocs){
            if(doc.isSelected()){
                selected.add(doc);
            }
        }

        Intent data = new Intent();
        data.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, selected);
        // Callers match this result code; MyDocumentFragment reads the list only when it gets
        // RESULT_SELECTED_DOCUMENTS.
        setResult(BroadcastConstants.RESULT_SELECTED_DOCUMENTS, data);
    }

    private void finishActivity(){
        finish();
    }

    /**
     * Builds a fresh Event for each call and posts it on the default EventBus instance.
     */
    public void postEvent(DocumentItem doc, Event.EventType type){
        Event event = new Event();
        event.setType(type);
        event.setDocument(doc);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                // The result is set before finish so that it is delivered with the finishing
                // activity.
                returnSelectedResult();
                finishActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_selected_detail);

        // Must come before initViews, which builds the adapter on selectedDocs.
        loadIntentData();

        initViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into selectedDocs because the adapter was built on this list.
        DocumentItem doc = selectedDocs.get(position);
        toggleDocument(doc);
    }
}
