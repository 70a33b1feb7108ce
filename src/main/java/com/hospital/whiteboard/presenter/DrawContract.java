/*
 * Declares what the whiteboard screen's presenter offers: reading the starting Intent into a
 * Conference and a BoardInfo, starting and stopping sync, paging through the document, undo and
 * redo, and the handlers the toolbar's buttons call.
 */
package com.hospital.whiteboard.presenter;

import android.content.Intent;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.whiteboard.model.BoardInfo;

/**
 * The whiteboard screen's presenter: the board or presentation it shows, its pages, and the
 * toolbar's buttons (DrawViewBinding).
 */
public interface DrawContract {

    void readIntent(Intent intent);

    Conference getConference();

    BoardInfo getDocument();

    boolean isNewDocument();

    void startSync();

    void stopSync();

    int getCurrentPage();

    int getPageCount();

    void nextPage();

    void prevPage();

    void undo();

    void redo();

    /** Back to the meeting. */
    void onExitClick();

    /** The "more" menu. */
    void onUndoClick();

    /** The tool picker. */
    void onSaveClick();

    /** The style popup of the current tool. */
    void onRedoClick();

    void onClearClick();
}
