/*
 * Lists a meeting's documents and manages a selection over them. readIntent should run before
 * loadFiles, since it sets meetingId and, in share mode, the BoardInfo list used to flag
 * documents. The selection lives in two places kept in step: each DocumentItem's selected flag and
 * the selectedFiles list; toggleSelection updates the list before flipping the flag, while
 * onActivityResult and clearSelection rebuild both. In share mode every tap selects, and the share
 * button converts the chosen documents through WhiteboardApi instead of asking the view to share.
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
import com.hospital.webrtcclient.conference.view.FileListView;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.whiteboard.api.WhiteboardApi;
import com.hospital.whiteboard.model.BoardInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListPresenterImpl implements FileListPresenter {
    private FileListView view;
    private String tag = "MeetingFileListActivity";
    private ArrayList<DocumentItem> allFiles = new ArrayList<>();
    private String meetingId = "";
    private ArrayList<DocumentItem> selectedFiles = new ArrayList<>();
    /**
     * refreshSelectionState sets this to true whenever selectedFiles is non-empty; together with
     * shareMode it decides isSelecting.
     */
    private boolean allSelected = false;
    private boolean shareMode = false;
    /**
     * Replaced by the intent's list in share mode; loadFiles compares each entry's getPageCount()
     * against document ids.
     */
    private ArrayList<BoardInfo> shareItems = new ArrayList<>();
    private Context context;

    public FileListPresenterImpl(FileListView v, Context ctx) {
        view = v;
        context = ctx;
    }

    /**
     * Must run while item.isSelected() still holds the old state: a selected item is removed from
     * the list by matching id, an unselected one is appended. The loop returns right after the
     * remove, so the for-each never advances over the modified list.
     */
    private void updateSelected(DocumentItem item) {
        if (item.isSelected()) {
            for (DocumentItem document : selectedFiles) {
                if (document.getId() == item.getId()) {
                    selectedFiles.remove(document);
                    return;
                }
            }
        } else {
            selectedFiles.add(item);
        }
    }

    private void refreshSelectionState() {
        // For example one selected file gives true and none gives false; both bars are redrawn
        // either way.
        allSelected = selectedFiles.size() > 0;
        view.updateTitleBar();
        view.updateBottomBar();
    }

    /**
     * Starts one conversion per selected document, with results only logged, and closes the view
     * right away without waiting for any callback.
     */
    private void shareSelected() {
        for (DocumentItem item : selectedFiles) {
            WhiteboardApi.convertDocToPresentation(item.getId(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    Logger.t(tag).d(object);
                }

                @Override
                public void onFailure(String object) {
                    Logger.t(tag).d(object);
                }
            });
        }
        view.close();

    }

    @Override
    public void loadFiles() {
        // With success and a non-empty data array, allFiles is replaced; an empty array or success
        // false keeps the previous list, and showFiles still receives whatever allFiles holds. A
        // missing data key throws JSONException, which is printed and skips showFiles; transport
        // failures go to showError.
        DocumentApi.getMeetingFiles(meetingId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t(tag).d(object);
                JSONObject jsonObject = (JSONObject) object;
                try {
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            allFiles.clear();
                            allFiles.addAll(DocumentParser.parseDocuments(jsonArray));
                            //处理白板标记
                            if (shareMode) {
                                // A document is flagged when its id equals some board item's
                                // getPageCount(); for example a board entry with page count 12
                                // flags document 12, and toggleSelection then ignores that
                                // document.
                                for (DocumentItem documentItem : allFiles) {
                                    for (BoardInfo item : shareItems) {
                                        if (documentItem.getId() == item.getPageCount()) {
                                            documentItem.setExtraFlag(true);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    view.showFiles(allFiles);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String object) {
                view.showError(object.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the selected-documents request and result pair, and then expects data to
        // carry EXTRA_SELECTED_DOCS. selectedFiles takes the returned list and each loaded
        // document's flag is recomputed by id, so flags and list agree again.
        if (requestCode == BroadcastConstants.REQUEST_SELECTED_DOCUMENTS && resultCode == BroadcastConstants.RESULT_SELECTED_DOCUMENTS) {
            ArrayList<DocumentItem> files = new ArrayList<>();
            Bundle bundle = data.getExtras();
            files = (ArrayList<DocumentItem>) bundle.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            selectedFiles.clear();
            selectedFiles.addAll(files);
            view.updateSelectedCount();
            for (DocumentItem document : allFiles) {
                document.setSelected(false);
                for (DocumentItem item : selectedFiles) {
                    if (document.getId() == item.getId()) {
                        document.setSelected(true);
                        break;
                    }
                }
            }
            refreshSelectionState();
            view.refreshList();
        }
    }

    @Override
    public void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Missing extras default to an empty meeting id and share mode off.
            meetingId = bundle.getString(BroadcastConstants.EXTRA_CONFERENCE_ID, "");
            shareMode = bundle.getBoolean(BroadcastConstants.EXTRA_IS_PRESENTATION, false);
            if (shareMode) {
                shareItems = (ArrayList<BoardInfo>) bundle.get(BroadcastConstants.EXTRA_PRESENTATION_LIST);
            }
        }
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.selected_num_relative:
                view.showSelectedFiles();
                break;
            case R.id.cancel_text:
                if (!shareMode) {
                    view.cancelSelection();
                    break;
                }
                // in share mode cancelling closes the screen like the back button
            case R.id.back_button:
                view.close();
                break;
            case R.id.share_text:
                // In share mode the selected documents are converted and the screen closes;
                // otherwise the view handles sharing.
                if (shareMode)
                    shareSelected();
                else
                    view.shareFiles();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentItem item = allFiles.get(position);
        if (isSelecting()) {
            toggleSelection(item);

        } else {
            DocMethodUtils.openDocument(context, item);
        }
    }

    @Override
    public void toggleSelection(DocumentItem item) {
        // Flagged documents can be neither selected nor unselected.
        if (item.isExtraFlag())
            return;
        // updateSelected reads the old isSelected value, so flipping the flag first would invert
        // its add or remove decision.
        updateSelected(item);
        refreshSelectionState();
        item.setSelected(!item.isSelected());
        view.refreshList();
        view.updateSelectedCount();
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    @Override
    public boolean isSelecting() {
        return allSelected || shareMode;
    }

    @Override
    public ArrayList<DocumentItem> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public void clearSelection() {
        // Resets every flag and the list; refreshSelectionState then sets allSelected to false,
        // which leaves selecting mode unless share mode is on.
        for (DocumentItem document : allFiles) {
            document.setSelected(false);
        }
        selectedFiles.clear();
        refreshSelectionState();
        view.refreshList();
    }

    @Override
    public boolean isShareMode() {
        return shareMode;
    }
}
