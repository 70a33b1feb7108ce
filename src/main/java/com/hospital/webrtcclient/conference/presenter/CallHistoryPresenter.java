/*
 * Drives the call history screen from the current user's call log entries, which are loaded by
 * email from a data store. The missed entries are copied into their own list, and displayedRecords
 * is refilled from either list depending on which tab is active. Tab clicks, row clicks, deletions
 * and clear-all each change displayedRecords and then pass it to the view. registerReceiver must
 * run before unregisterReceiver has any effect. After registration, a history-changed broadcast
 * reloads the lists, and both watched actions schedule a delayed redraw.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.view.CallHistoryView;
import com.hospital.webrtcclient.p2pcall.CallHistoryDao;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallLogManager;
import com.hospital.webrtcclient.p2pcall.CallStatus;

import java.util.ArrayList;

public class CallHistoryPresenter implements CallHistoryContract {
    private CallHistoryView view;
    /**
     * Holds the subset of allRecords whose status is Missed; it is rebuilt only in reloadHistory.
     */
    private ArrayList<CallLogEntry> missedRecords = new ArrayList<>();
    /**
     * The one list instance handed to the view; it is cleared and refilled in place, never
     * replaced, so the view always receives the same object.
     */
    private ArrayList<CallLogEntry> displayedRecords = new ArrayList<>();
    /**
     * Replaced by the store's result on every reload rather than refilled.
     */
    private ArrayList<CallLogEntry> allRecords = new ArrayList<>();
    private CallHistoryDao historyStore;
    private boolean showingMissed = false;
    private boolean editMode = false;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Index into displayedRecords of the last clicked row; it is not reset when the list shrinks
     * or the tab changes.
     */
    private int selectedPosition = 0;
    private MyApplication app;

    public CallHistoryPresenter(CallHistoryView view) {
        app = MyApplication.getInstance();
        this.view = view;
        historyStore = new CallHistoryDao(app.getApplicationContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Collapses the previously opened row when another row is clicked. The size check skips a
        // stale index: with selectedPosition 5 and only 3 rows left after a deletion, nothing is
        // collapsed.
        if(selectedPosition != position && selectedPosition < displayedRecords.size()) {
            displayedRecords.get(selectedPosition).setOpened(false);
        }
        // Clicking the same row again flips it back to closed.
        displayedRecords.get(position).setOpened(!displayedRecords.get(position).isOpened());

        selectedPosition = position;
        this.view.showCallRecords(displayedRecords);
    }

    @Override
    public int onSlideMenuClick(View view, int position, int buttonPosition, int direction) {
        // Only the first slide button (index 0) on a real row asks for delete confirmation; the
        // slid row is closed and 0 is returned in every case.
        if (position != -1 && buttonPosition == 0) {
            this.view.showDeleteConfirm(position);
        }
        this.view.closeSlidedItem();
        Logger.t("closeSlidedItem").d("closeSlidedItem1");
        return 0;
    }

    @Override
    public void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // An incoming-call broadcast skips the reload and only gets the delayed redraw
                // below.
                if (intent.getAction().equals(BroadcastConstants.ACTION_HISTORYLOG_CHANGED)) {
                    reloadHistory();
                }
                // The redraw happens 1000 ms later for both actions, using whatever
                // displayedRecords holds at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showCallRecords(displayedRecords);
                    }
                }, 1000);

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_HISTORYLOG_CHANGED);
        filter.addAction(BroadcastConstants.ACTION_INCOMING_CALL);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void removeRecord(int position) {
        // Only displayedRecords loses the entry here; allRecords and missedRecords keep it until
        // the next reloadHistory, so switching tabs first shows it again.
        CallLogEntry record = displayedRecords.get(position);
        if (record != null) {
            CallLogManager.remove(app.getApplicationContext(), record);
            displayedRecords.remove(position);
            view.showCallRecords(displayedRecords);
        }
    }

    @Override
    public void watchKeyboard(final View rootView) {
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        // For a root height of 1920 and a visible frame from 0 to 1100, the
                        // difference is 820; the keyboard counts as shown if that exceeds the
                        // threshold.
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        boolean isKeyboardShown = (heightDifference > BroadcastConstants.KEYBOARD_HEIGHT_THRESHOLD);
                        if (isKeyboardShown) {    // a large gap means the soft keyboard is showing
                            view.hideMenuPlaceholder();
                        } else {
                            view.clearTabs();
                        }
                    }
                });
    }

    @Override
    public void unregisterReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_history_text:
            case R.id.title_all_text:
                showAll();
                break;
            case R.id.missed_history_text:
            case R.id.title_missed_text:
                showMissed();
                break;
            case R.id.edit_text:
                toggleEditMode();
                break;
            case R.id.clear_all_text:
                // This button only opens the confirmation and popup; the store is cleared only
                // when popup_clear_all_text is clicked.
                this.view.showClearConfirm();
                this.view.showClearAllPopup();
                break;
            case R.id.popup_clear_all_text:
                clearAll();
                break;
        }
    }

    @Override
    public void reloadHistory() {
        // allRecords is cleared and then reassigned, so the list held until now is emptied as
        // well.
        displayedRecords.clear();
        allRecords.clear();
        missedRecords.clear();
        allRecords = historyStore.listByUser(
                MyApplication.getInstance().getUserInfo().getEmail());
        for (CallLogEntry record: allRecords) {
            if (CallStatus.Missed.equals(record.getStatus())) {
                missedRecords.add(record);
            }
        }

        // Reading showingMissed keeps the current tab selected across reloads.
        displayedRecords.addAll(showingMissed ? missedRecords : allRecords);
    }

    @Override
    public void showAll() {
        view.showAllTab();
        showingMissed = false;
        displayedRecords.clear();
        displayedRecords.addAll(allRecords);
        view.showCallRecords(displayedRecords);
    }

    public void showMissed() {
        view.showMissedTab();
        showingMissed = true;
        displayedRecords.clear();
        displayedRecords.addAll(missedRecords);
        view.showCallRecords(displayedRecords);
    }

    public void toggleEditMode() {
        editMode = !editMode;
        view.setEditMode(editMode);
        view.setAdapterEditMode(editMode);
        view.showCallRecords(displayedRecords);
    }

    @Override
    public void clearAll() {
        CallLogManager.clearAll(app.getApplicationContext());
        displayedRecords.clear();
        view.showCallRecords(displayedRecords);
        toggleEditMode();
    }
}
