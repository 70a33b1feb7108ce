/*
 * Contract for a presenter of a meeting's file list: loading files, reading launch extras and
 * activity results, handling clicks and item taps, and tracking the selected documents and whether
 * share mode is on.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public interface FileListPresenter {

    void loadFiles();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void readIntent(Intent intent);

    void handleClick(View view);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void toggleSelection(DocumentItem item);

    void setAllSelected(boolean allSelected);

    boolean isSelecting();

    ArrayList<DocumentItem> getSelectedFiles();

    void clearSelection();

    boolean isShareMode();
}
