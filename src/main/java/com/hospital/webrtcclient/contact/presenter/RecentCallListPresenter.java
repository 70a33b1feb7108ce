/*
 * Shows the signed-in user's call history with an all-calls tab and a missed-calls tab, supporting
 * expandable items, edit mode, single deletion and clearing. loadCallRecords reads the full list
 * from the local store and derives the missed subset from it. displayedCalls mirrors whichever tab
 * is active and is the list that item positions index. registerReceiver listens for local
 * broadcasts, reloading on history changes and adjusting a missed-call badge count. Each
 * registration must be matched by unregisterReceiver.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.contact.view.RecentCallView;
import com.hospital.webrtcclient.p2pcall.CallDirection;
import com.hospital.webrtcclient.p2pcall.CallHistoryDao;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallLogManager;
import com.hospital.webrtcclient.p2pcall.CallStatus;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentCallListPresenter implements RecentCallPresenter {

    private ArrayList<CallLogEntry> missedCalls = new ArrayList<>();
    /**
     * Always holds the contents of either missedCalls or allCalls, chosen by showingMissed, apart
     * from single deletions made on it directly.
     */
    private ArrayList<CallLogEntry> displayedCalls = new ArrayList<>();
    private ArrayList<CallLogEntry> allCalls = new ArrayList<>();
    private final MyApplication app;
    private RecentCallView view;
    private boolean showingMissed = false;
    private boolean isEditMode = false;
    /**
     * Index of the last tapped item, whose opened flag may still be set; refreshList resets it to
     * 0.
     */
    private int selectedPosition = 0;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver callReceiver;
    private final CallHistoryDao callRecordManager;
    /**
     * Badge count, adjusted by history-change broadcasts while the call history tab is not shown
     * and zeroed when that tab is opened.
     */
    private int missedCount=0;
    private boolean isCallHistory = false;


    public RecentCallListPresenter(RecentCallView view) {
        this.view = view;
        this.app = MyApplication.getInstance();
        this.callRecordManager = new CallHistoryDao(app.getApplicationContext());
    }

    /**
     * Looks only at the newest entry, allCalls.get(0), so the list must be newest-first and
     * non-empty (a cleared history has no newest entry). A non-missed incoming call lowers the count, which
     * can drop below zero.
     */
    private void updateMissedCount() {
        if(allCalls.get(0).getDirection().equals(CallDirection.Incoming)){
            if(allCalls.get(0).getStatus().equals(CallStatus.Missed)){
                missedCount++;
            }else{
                missedCount--;
            }
            // An outgoing newest entry leaves both the count and the view unchanged.
            view.setMissedCount(missedCount);

        }
    }

    private void refreshList() {
        // The bound check guards against a list that has shrunk since the item was opened.
        if (displayedCalls.size() > selectedPosition) {
            displayedCalls.get(selectedPosition).setOpened(false);
        }
        view.showHistory(displayedCalls, showingMissed);
        selectedPosition = 0;
    }

    @Override
    public int closeSlidedItem(View slidedView, int fromPosition, int oldState, int currentState) {
        // A position of -1 means no item was slid. Deletion is confirmed only for a real position
        // whose old state is 0, while the opened item is closed on every call.
        if (fromPosition != -1 && oldState == 0) view.confirmDelete(fromPosition);
        view.closeOpenedItem();
        Logger.t("closeSlidedItem").d("closeSlidedItem1");
        return 0;
    }

    @Override
    public void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(app
                .getApplicationContext());
        callReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {
                    // ACTION_INCOMING_CALL skips this block and only triggers the delayed redraw
                    // below.
                    if (intent.getAction().equals(BroadcastConstants.ACTION_HISTORYLOG_CHANGED)) {
                        loadCallRecords();
                        // updateMissedCount reads the first element, so an empty history must not
                        // reach it. It is also skipped while the history tab is shown, since
                        // opening that tab zeroes the badge.
                        if (!isCallHistory && !allCalls.isEmpty())
                            updateMissedCount();
                    }
                    // The Handler binds to the thread running onReceive. The list is redrawn one
                    // second after every received broadcast, including ones that did not reload
                    // it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.showHistory(displayedCalls, showingMissed);
                        }
                    }, 1000);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.ACTION_HISTORYLOG_CHANGED);
        intentFilter.addAction(BroadcastConstants.ACTION_INCOMING_CALL);
        localBroadcastManager.registerReceiver(callReceiver, intentFilter);
    }

    @Override
    public void deleteCallRecord(int position) {
        CallLogEntry record = displayedCalls.get(position);
        if (record != null) {
            // The record leaves storage and displayedCalls only. allCalls and missedCalls keep it
            // until the next loadCallRecords.
            CallLogManager.remove(app.getApplicationContext(),record);
            displayedCalls.remove(position);
            view.showHistory(displayedCalls, showingMissed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_linear:
                view.openSearch();
                break;
            case R.id.add_img:
                view.showMorePopup();
                break;
            case R.id.edit_text:
                toggleEditMode();
                break;
            case R.id.back_img:
                view.finishHostActivity();
                break;
            case R.id.all_history_text:
                view.selectAllHistory();
                // refreshList collapses any opened item and renders. showAllHistory then swaps in
                // the full list and renders again.
                refreshList();
                showAllHistory();
                break;
            case R.id.miss_history_text:
                view.selectMissedHistory();
                refreshList();
                showMissedHistory();
                break;
            case R.id.name_relative:
                view.openUserInfo();
                break;
            case R.id.contact_person:
                view.showContactTab();
                isCallHistory = false;
                break;
            case R.id.call_history:
                view.showCallHistoryTab();
                isCallHistory = true;
                // Opening the history tab counts as seeing the missed calls, so the badge restarts
                // from zero.
                missedCount = 0;
                view.setMissedCount(missedCount);
                break;
            case R.id.newcontact_relative:
                view.openAddPersonalContact();
                break;
            case R.id.newgroup_relative:
                view.openAddGroup();
                break;
            case R.id.clear_all_text:
                view.confirmClearAll();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view,
                            int position, long id) {
        // the previously opened item may be gone after a deletion
        if (selectedPosition != position && selectedPosition < displayedCalls.size()) {
            displayedCalls.get(selectedPosition).setOpened(false);
        }
        // Tapping the same item twice collapses it again. For example, with item 2 open, tapping 5
        // closes 2, opens 5 and sets selectedPosition to 5.
        displayedCalls.get(position).setOpened(
                !displayedCalls.get(position).isOpened());
        selectedPosition = position;
        this.view.showHistory(displayedCalls, showingMissed);
    }

    @Override
    public void unregisterReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager
                    .unregisterReceiver(callReceiver);
        }
    }

    @Override
    public void loadCallRecords() {
        displayedCalls.clear();
        allCalls.clear();
        missedCalls.clear();
        // allCalls is replaced by a new list from the store, filtered by the current user's email.
        // The clear above empties only the old list object.
        allCalls = callRecordManager.listByUser(MyApplication.getInstance().getUserInfo().getEmail());
        Iterator i = allCalls.iterator();
        while (i.hasNext()) {
            CallLogEntry callrecord = (CallLogEntry)i.next();
            if (CallStatus.Missed.equals(callrecord.getStatus())) {
                missedCalls.add(callrecord);
            }
        }
        // The displayed list follows the active tab, so a reload keeps the missed view if it was
        // showing.
        displayedCalls.addAll(showingMissed ? missedCalls : allCalls);
    }

    @Override
    public void showAllHistory() {
        view.selectAllHistory();
        showingMissed = false;
        displayedCalls.clear();
        displayedCalls.addAll(allCalls);
        view.showHistory(displayedCalls, showingMissed);
    }

    @Override
    public void clearAllHistory() {
        // Storage and displayedCalls are emptied, but allCalls and missedCalls keep their entries
        // until the next reload. Edit mode is then flipped.
        CallLogManager.clearAll(app.getApplicationContext());
        displayedCalls.clear();
        view.showHistory(displayedCalls, showingMissed);
        toggleEditMode();
    }

    public void showMissedHistory() {
        view.selectMissedHistory();
        showingMissed = true;
        displayedCalls.clear();
        displayedCalls.addAll(missedCalls);
        view.showHistory(displayedCalls, showingMissed);
    }

    public void toggleEditMode() {
        // Each call flips the flag and passes the new value to both edit-mode setters before
        // redrawing.
        isEditMode = !isEditMode;
        view.setEditMode(isEditMode);
        view.setHistoryEditMode(isEditMode);
        view.showHistory(displayedCalls, showingMissed);
    }
}
