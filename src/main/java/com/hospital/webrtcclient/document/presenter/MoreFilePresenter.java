/*
 * Drives a screen that lists one kind of document file, chosen by an integer mode read from the
 * launching intent. requestDocuments sends a search and picks the resolutionFiles, recordFiles or
 * shareFiles block of the reply by mode. handleFileList then parses that block into the shared
 * files list the view shows. A tap on row i reads the same list and then toggles selection, opens
 * a conference recording, opens a grid recording or opens the document. Call readExtras first:
 * mode stays 0 until then, and 0 matches no response block, parser or selection event.
 */
package com.hospital.webrtcclient.document.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
import com.hospital.webrtcclient.document.view.DocumentListCallback;
import com.hospital.webrtcclient.document.view.MoreFileActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFilePresenter {
    private DocumentListCallback view;
    private String tag = "MoreFileActivity";
    /**
     * 1, 2 or 3 selects the response block, the row parser and the selection event type.
     */
    private int mode;
    private Context context;
    /**
     * Paging replaces or extends this list, and onItemClick indexes it by adapter position, so
     * position i points at the right item only while the adapter shows this list in the same
     * order.
     */
    private ArrayList<DocumentItem> files;
    private String folderId;
    /**
     * When true, a tap toggles the item's selection and closes the screen instead of opening the
     * item.
     */
    private boolean selectMode;
    private ArrayList<DocumentItem> selectedFiles;

    public MoreFilePresenter(DocumentListCallback view, MoreFileActivity context) {
        mode = 0;
        files = new ArrayList<>();
        folderId = "";
        selectMode = false;
        selectedFiles = new ArrayList<>();
        this.view = view;
        this.context = context;
    }

    /**
     * The page count reaches the view first, then updateLoadState is called, then rows are parsed
     * for the current mode. The whole list is always pushed with setResults, even when the reply
     * has no rows key.
     */
    private void handleFileList(JSONObject records) throws JSONException {

        // 处理总页数
        if (CommonUtils.hasKey(records, "pages")) {
            view.setTotalPages(records.getInt("pages"));
        }

        // 处理列表数据
        view.updateLoadState();
        if (CommonUtils.hasKey(records, "rows")) {
            JSONArray resolutionArray = records.getJSONArray("rows");
            if (resolutionArray.length() > 0) {
                // A new query replaces the list; otherwise the page is appended, so 10 items plus
                // a second page of 10 gives 20. Clearing happens only for a non-empty page, so an
                // empty reply to a new query keeps the old rows.
                if (view.isNewQuery()) {
                    files.clear();
                }
                switch (mode) {
                    case 1:
                        files.addAll(DocumentParser.parseDocuments(resolutionArray));
                        break;
                    case 2:
                        files.addAll(DocumentParser.parseDocumentsForList(resolutionArray));
                        break;
                    case 3:
                        files.addAll(DocumentParser.parseDocumentsForGrid(resolutionArray));
                        break;
                }

                // Every item in the list is marked pinned, not only the page just added.
                for (DocumentItem itm : files) {
                    itm.setPinned(true);
                }

            } else {
                view.showToast(R.string.str_no_data);
            }
        }

        view.setResults(files);
    }

    /**
     * Checks run in priority order: selection mode, then conference list items, then grid items
     * whose file type is "record" (any case), and anything else opens as a document.
     */
    private void handleItemClick(DocumentItem item) {
        // 选择模式
        if (selectMode) {
            toggleSelection(item);
            view.finishActivity();
            return;
        }

        // 会议列表item
        if (item.isInList()) {
            Logger.t(tag).d("isRecord");
            queryConference(item);
            return;
        }

        // 录像
        if (item.isInGrid() && "record".equalsIgnoreCase(item.getConfFileType())) {
            view.openPlayActivity(item);
            return;
        }

        // 文件
        DocMethodUtils.openDocument(context, item);
    }

    /**
     * updateSelectedFiles must run before the flag flips, because it reads isSelected to choose
     * between removing and adding; in the other order a selected item would be added again.
     */
    private void toggleSelection(DocumentItem item) {
        updateSelectedFiles(item);
        item.setSelected(!item.isSelected());
        view.refreshAdapter();
        // 广播给编辑界面
        broadcastSelected(item);
    }

    private void updateSelectedFiles(DocumentItem item) {
        // A still-selected item is being deselected, so the first entry with the same getId() is
        // removed. Returning right after remove ends the for-each before it reads the changed
        // list. With no match the list stays as it is.
        if (item.isSelected()) {
            for (DocumentItem itm : selectedFiles) {
                if (itm.getId() == item.getId()) {
                    selectedFiles.remove(itm);
                    return;
                }
            }

        } else {
            selectedFiles.add(item);
        }
    }

    /**
     * Only a success reply sets the local read flag, redraws the adapter and posts
     * DOC_UNREAD_CHANGED; success=false or a transport error shows the message only when it is
     * non-empty.
     */
    private void markAsRead(final DocumentItem item) {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Logger.t("setDocumentRead").d(response);
                    JSONObject result = (JSONObject)response;
                    if(result.getBoolean("success")){
                        item.setRead(true);
                        view.refreshAdapter();
                        broadcastUnreadChanged(item);
                    }else{
                        if(!CommonUtils.isEmpty(result.getString("msg"))){
                            view.showToast(result.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(tag).d(error);
                if(!CommonUtils.isEmpty(error)){
                    view.showToast(error);
                }
            }
        };

        DocumentApi.setDocumentRead(item, true, callback);
    }

    private void broadcastUnreadChanged(DocumentItem item) {
        Event event = new Event();
        event.setType(Event.EventType.DOC_UNREAD_CHANGED);
        event.setDocument(item);
        EventBus.getDefault().post(event);
    }

    /**
     * Fetches the conference by the item's conference subject and takes the transfer task whose
     * file type equals the item id as text, ignoring case; item id 42 selects the task with file
     * type "42". With no match, the blank TransferTask made beforehand goes to the play screen.
     */
    private void queryConference(final DocumentItem item) {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(tag).d("queryConfById response " + response.toString());
                try {
                    JSONObject result = new JSONObject(response.toString());
                    if (result.getBoolean("success")) {
                        JSONObject entity = result.getJSONObject("data");
                        TransferTask targetTask = new TransferTask();
                        Conference conf = new Conference();

                        conf = ConferenceParser2.parseConference(entity);
                        ArrayList<TransferTask> taskList = new ArrayList<>();
                        taskList.addAll(conf.getTransferTasks());
                        for (TransferTask task : taskList) {
                            if (task.getFileType().equalsIgnoreCase(String.valueOf(item.getId()))) {
                                targetTask = task;
                                break;
                            }
                        }
                        view.openPlayActivity(targetTask, conf);
                    } else {
                        view.showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        };

        ConferenceApi2.queryMeetById(item.getConference().getSubject(), callback);
    }

    /**
     * Without extras every field keeps its default; an absent EXTRA_SELECTED_DOCS extra keeps the
     * empty selectedFiles list.
     */
    public void readExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.mode = extras.getInt(BroadcastConstants.EXTRA_MORE_FILE_TYPE, 0);
            this.folderId = extras.getString(BroadcastConstants.EXTRA_MORE_FILE_KEY, "");
            selectMode = extras.getBoolean(BroadcastConstants.EXTRA_FILE_EDIT, false);
            // Bundle.get returns an untyped object, so the element type is not checked here; the
            // launching code has to store an ArrayList of DocumentItem under this key.
            ArrayList<DocumentItem> docs = (ArrayList<DocumentItem>)extras.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            if (docs != null) {
                selectedFiles = docs;
            }
        }
    }

    /**
     * Only the cancel text closes the screen; clicks on other views do nothing.
     */
    public void onCancelClick(View v) {
        switch (v.getId()){
            case R.id.cancel_text:
                view.finishActivity();
                break;
        }
    }

    /**
     * The read request is asynchronous and only sent for unread grid items, so the item opens
     * without waiting for the server.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DocumentItem item = new DocumentItem();
        item = files.get(i);

        if (item.isInGrid() && !item.isRead()) {
            markAsRead(item);
        }

        handleItemClick(item);
    }

    public void selectFile(DocumentItem file) {
        toggleSelection(file);
        view.finishActivity();
    }

    /**
     * Success enables refresh and load more before parsing, then only the block named for the
     * current mode goes to handleFileList. success=false shows msg, a transport failure shows the
     * error, and a JSONException is only printed.
     */
    public void requestDocuments(String method, JSONObject option) {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(tag).d(response);
                JSONObject result = (JSONObject) response;
                try {
                    if (result.getBoolean("success")) {
                        view.setRefreshEnabled(true);
                        view.setLoadMoreEnabled(true);

                        JSONObject data = result.getJSONObject("data");
                        if (mode == 1 && CommonUtils.hasKey(data, "resolutionFiles")) {
                            JSONObject records = data.getJSONObject("resolutionFiles");
                            handleFileList(records);
                        }

                        if (mode == 2 && CommonUtils.hasKey(data, "recordFiles")) {
                            JSONObject records = data.getJSONObject("recordFiles");
                            handleFileList(records);
                        }

                        if (mode == 3 && CommonUtils.hasKey(data, "shareFiles")) {
                            JSONObject records = data.getJSONObject("shareFiles");
                            handleFileList(records);
                        }

                    } else {
                        view.showToast(result.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(tag).d(error);
                view.showToast(error);
            }
        };

        DocumentApi.searchDocuments(method, option, callback);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Mode 1 posts the resolution selection event and mode 2 the record one. From toggleSelection
     * the item carried already has its flipped flag.
     */
    public void broadcastSelected(DocumentItem item) {
        Event.EventType type = null;
        if (mode == 1) {
            type = Event.EventType.MODIFY_DOC_SELECTED_RESOLUTION;
        }else if (mode == 2) {
            type = Event.EventType.MODIFY_DOC_SELECTED_RECORD;
        }
        Event event = new Event();
        event.setType(type);
        event.setDocument(item);
        EventBus.getDefault().post(event);
    }

    public String getFolderId() {
        return folderId;
    }

    /**
     * The same static DocumentApi call is used by the other presenters in this package as well.
     */
    public void cancelRequest() {
        DocumentApi.cancelDocumentRequests();
    }
}
