/*
 * Drives a meeting's record list and its multi-selection. readIntent stores the meeting id from
 * the launching intent, and loadRecords uses it to fetch the records, parse them into
 * meetingRecords and hand that list to the view. A row tap toggles the record when select mode is
 * on; otherwise it queries the record's conference to open the matching video. Selection is held
 * in two places kept in step, each DocumentItem's selected flag and the selectedRecords list.
 * refreshSelectionState derives selectMode from the size of that list and then updates the
 * selection views.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.conference.view.MeetingRecordListView;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议记录 - 列表 - 逻辑层
 */
public class MeetingRecordPresenter implements FilePresenter {

    private MeetingRecordListView view;
    /**
     * Backing list shown by the view; onItemClick indexes into it by row position, so its order
     * must match the rows on screen.
     */
    private ArrayList<DocumentItem> meetingRecords = new ArrayList<DocumentItem>();
    private String meetingId = "";
    private String logTag = "MeetingRecordListActivity";
    /**
     * Records chosen for sharing; they are matched against meetingRecords by id, so entries
     * returned from the picker are found even when they are not the same objects.
     */
    private ArrayList<DocumentItem> selectedRecords = new ArrayList<DocumentItem>();
    /**
     * True while any record is selected; refreshSelectionState recomputes it, and setSelectMode
     * can override it until the next recompute.
     */
    private boolean selectMode = false;
    private Context context;

    public MeetingRecordPresenter(MeetingRecordListView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Reads the record's selected flag before toggleRecord flips it: a selected record is removed
     * from selectedRecords by id, and an unselected one is added.
     */
    private void toggleSelection(DocumentItem record) {
        if (record.isSelected()) {
            for (DocumentItem selectedRecord : selectedRecords) {
                if (selectedRecord.getId() == record.getId()) {
                    selectedRecords.remove(selectedRecord);
                    // Breaks right after removing, so the for-each loop does not continue over the
                    // list it has just changed.
                    break;
                }
            }
        } else {
            selectedRecords.add(record);
        }
    }

    private void queryConference(final DocumentItem documentItem) {
        // Looks up the conference by the subject of the record's conference, then opens the video
        // of the transfer task linked to this record.
        ConferenceApi2.queryMeetById(documentItem.getConference().getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                Logger.t(logTag).d("queryConfById response " + responseData.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseData.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Default used when no task matches, so openRecordVideo still receives a
                        // non-null task.
                        TransferTask transferTask = new TransferTask();
                        Conference conference = new Conference();
                        ArrayList<TransferTask> transferTasks = new ArrayList<>();
                        conference = ConferenceParser2.parseConference(data);
                        transferTasks.addAll(conference.getTransferTasks());

                        // 遍历会议下的所有TransferTask
                        // 找到与当前记录文件对应的任务
                        for (TransferTask task : transferTasks) {
                            // A task belongs to this record when its file type string equals the
                            // record id; for example, id 42 matches a file type of "42".
                            if (task.getFileType().equalsIgnoreCase(String.valueOf(documentItem.getId()))) {
                                transferTask = task;
                                break;
                            }
                        }
                        // 页面跳转
                        view.openRecordVideo(transferTask, conference);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });

    }

    private void refreshSelectionState() {
        // Select mode follows the list size, so removing the last selected record (size 1 to 0)
        // turns selectMode off.
        selectMode = selectedRecords.size() > 0;
        view.updateSelectedCount();
        view.updateSelectedLayout();
        view.updateTitleVisibility();
    }

    @Override
    public void loadRecords() {
        // Sends the meeting id stored by readIntent, so readIntent is expected to run before this.
        DocumentApi.getMeetingRecords(meetingId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                Logger.t(logTag).d(responseData);
                JSONObject jsonObject = (JSONObject) responseData;
                try {
                    if (jsonObject.getBoolean("success")) {
                        JSONArray recordsJson = jsonObject.getJSONArray("data");
                        // Only a non-empty array replaces the list; an empty array or an
                        // unsuccessful response keeps the previous records, which are still passed
                        // to setDocuments.
                        if (recordsJson.length() > 0) {
                            meetingRecords.clear();
                            ArrayList<DocumentItem> list = DocumentParser.parseDocumentsForList(recordsJson);
                            meetingRecords.addAll(list);
                        }
                    }
                    view.setDocuments(meetingRecords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                view.showToast(errorMessage.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BroadcastConstants.REQUEST_SELECTED_DOCUMENTS && resultCode == BroadcastConstants.RESULT_SELECTED_DOCUMENTS) {
            ArrayList<DocumentItem> members = new ArrayList<DocumentItem>();
            Bundle bundle = data.getExtras();
            // The extras must hold an ArrayList of DocumentItem under this key, and its contents
            // become the whole selection.
            members = (ArrayList<DocumentItem>) bundle.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            selectedRecords.clear();
            selectedRecords.addAll(members);
            view.refreshList();

            // Rebuilds each record's flag from the returned selection by id; for example, returned
            // ids 3 and 7 leave only those two rows selected.
            for (DocumentItem record : meetingRecords) {
                record.setSelected(false);
                for (DocumentItem selectedRecord : selectedRecords) {
                    if (record.getId() == selectedRecord.getId()) {
                        record.setSelected(true);
                        break;
                    }
                }
            }

            refreshSelectionState();
            view.refreshList();
        }
    }

    @Override
    public void readIntent(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // Falls back to the empty default when the id extra is absent; with no extras at all,
            // the previous id is kept.
            meetingId = bundle.getString(BroadcastConstants.EXTRA_CONFERENCE_ID, "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                this.view.close();
                break;
            case R.id.selected_num_relative:
                this.view.openDocumentDetail();
                break;
            case R.id.cancel_text:
                this.view.cancelSelection();
                break;
            case R.id.share_text:
                this.view.chooseContacts();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentItem record = meetingRecords.get(position);
        // In select mode a tap toggles the record; otherwise it starts the conference lookup that
        // opens the record's video.
        if (selectMode) {
            toggleRecord(record);
        } else {
            queryConference(record);
        }
    }

    @Override
    public void toggleRecord(DocumentItem record) {
        // The order matters: toggleSelection must see the flag before it is flipped, and
        // refreshSelectionState reads selectedRecords rather than the flag, so it can run before
        // the flip.
        toggleSelection(record);
        refreshSelectionState();
        record.setSelected(!record.isSelected());
        view.refreshList();
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // Sets the flag directly without touching selectedRecords, and the next
        // refreshSelectionState call replaces it with the value derived from the list.
        this.selectMode = selectMode;
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public ArrayList<DocumentItem> getSelectedRecords() {
        return selectedRecords;
    }

    @Override
    public void clearSelection() {
        // Clears both the per-item flags and the list so the two stay consistent;
        // refreshSelectionState then turns select mode off.
        for (DocumentItem listItem : meetingRecords) {
            listItem.setSelected(false);
        }
        selectedRecords.clear();
        refreshSelectionState();
        view.refreshList();
    }
}
