/*
 * Contract for a presenter of a document record list with a select mode: loading records, reading
 * extras and activity results, routing clicks and item taps, toggling single records and reading
 * or clearing the selection.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public interface FilePresenter {
    void loadRecords();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void readIntent(Intent intent);

    void onClick(View v);

    void setSelectMode(boolean selectMode);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void toggleRecord(DocumentItem item);

    ArrayList<DocumentItem> getSelectedRecords();

    boolean isSelectMode();

    void clearSelection();
}
