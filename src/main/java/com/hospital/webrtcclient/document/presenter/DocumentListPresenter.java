/*
 * Drives a document search screen. loadDocuments fetches resolution, record and shared files in
 * one search call, fills three section lists and hands them to the view; onItemClick and
 * onViewClick route taps. A click toggles selection when readIntentExtras enabled select mode;
 * otherwise it opens the file or a conference dialog, or adds the document to the view, depending
 * on the document's flags. Selection lives in selectedDocs, matched by id. Each toggle posts an
 * EventBus event of type pendingSelection, which must be set just before the toggle. Tapping an
 * unread shared file also marks it read on the server.
 */
package com.hospital.webrtcclient.document.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.view.DocumentSearchActivity;
import com.hospital.webrtcclient.document.view.DocumentSearchView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DocumentSearchActivity的Presenter
 */

public class DocumentListPresenter {
    /**
     * Activity context, used when opening a document.
     */
    private Context context;
    private DocumentSearchView view;

    private String tag = "DocumentSearchActivity";
    /**
     * Current contents of each section. onItemClick positions index into these, so they must match
     * what the view shows.
     */
    private ArrayList<DocumentItem> resolutionDocs = new ArrayList<>();
    private ArrayList<DocumentItem> recordDocs = new ArrayList<>();
    private ArrayList<DocumentItem> shareDocs = new ArrayList<>();

    /**
     * Set only by readIntentExtras; when true, clicks toggle selection instead of opening files.
     */
    private boolean selectMode = false;
    /**
     * Documents chosen so far, matched by id; reloaded documents get their selected flag restored
     * from this list.
     */
    private ArrayList<DocumentItem> selectedDocs = new ArrayList<>();
    /**
     * Event type posted by the next toggleSelection; null for the shared section.
     */
    private Event.EventType pendingSelection;

    public DocumentListPresenter(DocumentSearchView view, DocumentSearchActivity activity){
        this.view = view;
        this.context = activity;
    }

    /**
     * Sets the flag only when an id matches and never clears it.
     */
    private void markIfSelected(DocumentItem document) {
        for (DocumentItem item: selectedDocs) {
            if (item.getId() == document.getId()) {
                document.setSelected(true);
                break;
            }
        }
    }

    /**
     * Branch order matters. Select mode wins over everything. Next, a list item opens its
     * conference. Next, a grid item whose conference file type is "record" (in any case) goes to
     * the view. Everything else opens the file.
     */
    private void onDocumentClick(DocumentItem document) {
        if (selectMode) {
            toggleSelection(document);
            // Runs after toggleSelection's hideLoading, so the view ends on showLoading.
            view.showLoading();
        } else if (document.isInList()) {
            queryConferenceForRecord(document);
            Logger.t(tag).d("isRecord");
        } else if (document.isInGrid() && "record".equalsIgnoreCase(document.getConfFileType())){
            view.addDocument(document);
        } else {
            DocMethodUtils.openDocument(
                    context,
                    document);
        }
    }


    private void queryConferenceForRecord(final DocumentItem document) {
        // Looks the meeting up by the subject of the document's conference; getConference() must
        // not be null.
        ConferenceApi2.queryMeetById(document.getConference().getSubject(), new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Logger.t(tag).d("queryConfById response " + result.toString());
                try {
                    // The result is parsed from its text form.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        TransferTask transTask = new TransferTask();
                        Conference fullConference = new Conference();
                        fullConference = ConferenceParser2.parseConference(data);

                        ArrayList<TransferTask> taskList = new ArrayList<TransferTask>();
                        taskList.addAll(fullConference.getTransferTasks());
                        // 找到与被点击文档 id 对应的任务
                        for (TransferTask task : taskList) {
                            // Matches a task whose file type equals the document id as text,
                            // ignoring case; e.g. id 42 matches a task whose getFileType() is
                            // "42". getFileType() must not be null.
                            if (task.getFileType().equalsIgnoreCase(String.valueOf(document.getId()))) {
                                transTask = task;
                                break;
                            }
                        }

                        // If no task matches, a new empty TransferTask is opened instead of
                        // nothing. Server errors are ignored because onFailure below is empty.
                        view.showConferenceDialog(transTask, fullConference);

                    } else {
                        view.showMessage(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed or missing fields end here, and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errStr) {

            }
        });
    }

    /**
     * Sends read=true. The local flag and the unread event change only after the server reports
     * success, so a failed call leaves the item unread.
     */
    private void markDocumentRead(final DocumentItem document) {
        DocumentApi.setDocumentRead(
                document,
                true,
                new ApiClient.ApiCallback() {
                    @Override
                    public  void onSuccess(Object result) {
                        try {
                            Logger.t("setDocumentRead").d(result);
                            // The cast matches the JsonObjectRequest that setDocumentRead queues.
                            JSONObject data = (JSONObject)result;

                            if (data.getBoolean("success")) {
                                document.setRead(true);
                                view.hideLoading();
                                notifyUnreadChanged(document);
                            }
                            else {
                                // A refusal shows msg only when it is non-empty; a missing msg
                                // throws a JSONException, which is caught below.
                                if (!CommonUtils.isEmpty(data.getString("msg"))){
                                    view.showMessage(data.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errStr) {
                        Logger.t(tag).d(errStr);
                        if (!CommonUtils.isEmpty(errStr)){
                            view.showMessage(errStr);
                        }
                    }
                });
    }

    /**
     * updateSelectedList must run before the flag flips, because it reads isSelected to choose
     * between removing and adding; e.g. an unselected item is added, then marked selected. The
     * event type posted is pendingSelection, so callers set it first.
     */
    private void toggleSelection(DocumentItem document) {
        updateSelectedList(document);
        document.setSelected(!document.isSelected());
        view.hideLoading();
        postEvent(document, pendingSelection);
    }

    private void notifyUnreadChanged(DocumentItem document) {
        Event event = new Event();
        event.setType(Event.EventType.DOC_UNREAD_CHANGED);
        event.setDocument(document);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes by id; adds without checking for duplicates.
     */
    private void updateSelectedList(DocumentItem document) {
        if (document.isSelected()) {
            for (DocumentItem item : selectedDocs) {
                if (item.getId() == document.getId()) {
                    selectedDocs.remove(item);
                    // Leaving the loop right after remove avoids the
                    // ConcurrentModificationException the for-each iterator would throw on its
                    // next step.
                    break;
                }
            }
        } else {
            selectedDocs.add(document);
        }
    }

    public void cancelRequests() {
        DocumentApi.cancelDocumentRequests();
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Placeholder replaced in every branch; an unrecognized adapter id does nothing.
        DocumentItem document = new DocumentItem();

        int viewId = adapter.getId();
        // Each list view maps to its own section list and event type. position must lie within
        // that list, or get() throws.
        if (viewId == R.id.document_list) {
            pendingSelection = Event.EventType.MODIFY_DOC_SELECTED_RESOLUTION;
            document = resolutionDocs.get(position);
            onDocumentClick(document);
        } else if (viewId == R.id.video_list) {
            pendingSelection = Event.EventType.MODIFY_DOC_SELECTED_RECORD;
            document = recordDocs.get(position);
            onDocumentClick(document);
        } else if (viewId == R.id.share_list) {
            // Shared files have no selection event (as in the "more" list of mode 3), so the
            // type is null and no section takes the file for its own.
            pendingSelection = null;
            document = shareDocs.get(position);
            // Mark-read runs asynchronously, so the click below is handled before the server
            // answers.
            if (!document.isRead()) {
                markDocumentRead(document);
            }
            onDocumentClick(document);
        }
    }

    /**
     * Both values are replaced only when the intent has extras. A missing selected-documents extra
     * leaves an empty selection.
     */
    public void readIntentExtras(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            selectMode = data.getBoolean(BroadcastConstants.EXTRA_FILE_EDIT, false);
            // A value under this key that is not an ArrayList throws ClassCastException here.
            selectedDocs = (ArrayList<DocumentItem>)data.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            if (selectedDocs == null) {
                selectedDocs = new ArrayList<>();
            }
        }
    }

    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.cancel_text) {
            // Cancel only calls showLoading on the view; no request is cancelled here.
            this.view.showLoading();
        } else if (viewId == R.id.document_more_relative) { // 决议文件
            // Positions 1 to 3 select the resolution, record and shared sections, in that order.
            this.view.selectPosition(1);
        } else if (viewId == R.id.video_more_relative) { // 音视频记录文件
            this.view.selectPosition(2);
        } else if (viewId == R.id.share_more_relative) { // 资料共享文件
            this.view.selectPosition(3);
        }
    }

    /**
     * Toggles a resolution document directly and posts MODIFY_DOC_SELECTED_RESOLUTION; showLoading
     * follows toggleSelection's hideLoading.
     */
    public void onSelectResolution(DocumentItem item) {
        pendingSelection = Event.EventType.MODIFY_DOC_SELECTED_RESOLUTION;
        toggleSelection(item);
        view.showLoading();
    }

    /**
     * Posts even when eventType is null, as it is for shared files.
     */
    public void postEvent(DocumentItem item, Event.EventType eventType) {
        Event event = new Event();
        event.setType(eventType);
        event.setDocument(item);
        EventBus.getDefault().post(event);
    }

    /**
     * A section is processed only if its key exists. A missing section keeps its previous list; a
     * present one is cleared first, so empty rows leave it empty.
     */
    public void loadDocuments(String credentials, JSONObject paramObject) {
        DocumentApi.searchDocuments(credentials, paramObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(tag).d(result);
                JSONObject data = (JSONObject) result;

                try {
                    if(data.getBoolean("success")){
                        JSONObject dataObject = data.getJSONObject("data");
                        // 决议文件
                        if (CommonUtils.hasKey(dataObject, "resolutionFiles")) {
                            JSONObject resolution = dataObject.getJSONObject("resolutionFiles");

                            if (CommonUtils.hasKey(resolution, "total")) {
                                int total = resolution.getInt("total");
                                // Passes whether more than three exist; e.g. total 5 gives true
                                // and total 3 gives false. The other sections feed setEditMode and
                                // setFolderMode the same way.
                                view.setRefreshing(total > 3);
                            }

                            resolutionDocs.clear();

                            if (CommonUtils.hasKey(resolution, "rows")) {
                                JSONArray objs = resolution.getJSONArray("rows");

                                if (objs.length() > 0) {
                                    // Each section uses its own parser. Every parsed item is
                                    // pinned and gets its selection restored from selectedDocs.
                                    resolutionDocs.addAll(DocumentParser.parseDocuments(objs));

                                    for (DocumentItem document: resolutionDocs) {
                                        document.setPinned(true);
                                        markIfSelected(document);
                                    }
                                }
                            }
                        }

                        // 记录文件
                        if (CommonUtils.hasKey(dataObject, "recordFiles")) {
                            JSONObject record = dataObject.getJSONObject("recordFiles");
                            if (CommonUtils.hasKey(record, "total")) {
                                int total = record.getInt("total");
                                view.setEditMode(total > 3);
                            }

                            recordDocs.clear();

                            if (CommonUtils.hasKey(record, "rows")) {
                                JSONArray objs = record.getJSONArray("rows");

                                if (objs.length() > 0) {
                                    recordDocs.addAll(DocumentParser.parseDocumentsForList(objs));

                                    for (DocumentItem document: recordDocs) {
                                        document.setPinned(true);
                                        markIfSelected(document);
                                    }
                                }
                            }
                        }

                        // 分享文件
                        if (CommonUtils.hasKey(dataObject, "shareFiles")) {
                            JSONObject share = dataObject.getJSONObject("shareFiles");

                            if (CommonUtils.hasKey(share, "total")) {
                                int total = share.getInt("total");
                                view.setFolderMode(total > 3);
                            }

                            shareDocs.clear();

                            if (CommonUtils.hasKey(share, "rows")) {
                                JSONArray objs = share.getJSONArray("rows");

                                if (objs.length() > 0) {
                                    shareDocs.addAll(DocumentParser.parseDocumentsForGrid(objs));

                                    for (DocumentItem document: shareDocs) {
                                        document.setPinned(true);
                                        markIfSelected(document);
                                    }
                                }
                            }
                        }

                        // Reached only if all parsing succeeded; a JSONException partway through
                        // leaves the lists partly updated and the view not refreshed.
                        view.refreshDocumentLists(resolutionDocs, recordDocs, shareDocs);
                    }else{
                        view.showMessage(data.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errStr) {
                Logger.t(tag).d(errStr);
                // The error text goes straight to the view.
                view.showMessage(errStr);
            }
        });
    }

    /**
     * Same as onSelectResolution, but posts MODIFY_DOC_SELECTED_RECORD.
     */
    public void onSelectRecord(DocumentItem item) {
        pendingSelection = Event.EventType.MODIFY_DOC_SELECTED_RECORD;
        toggleSelection(item);
        view.showLoading();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns the presenter's own list, so later toggles change what the caller holds.
     */
    public ArrayList<DocumentItem> getSelectedDocs() {
        return selectedDocs;
    }
}
