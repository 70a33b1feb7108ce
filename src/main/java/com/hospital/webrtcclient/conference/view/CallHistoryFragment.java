/*
 * Shows the local call log as a swipeable list and acts as the passive view of
 * CallHistoryPresenter. Every button, row and slide-menu click is forwarded to the presenter,
 * which decides what to do and calls back into the CallHistoryView methods here. The fragment owns
 * callRecords, passes that same instance to CallHistoryAdapter, and refills it in place before
 * notifying the adapter. onCreateView wires the presenter and widgets, then asks the presenter to
 * load history and select the all tab. onDestroyView unregisters the receiver that was registered
 * at creation.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.conference.presenter.CallHistoryPresenter;
import com.hospital.webrtcclient.p2pcall.CallHistoryAdapter;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

public class CallHistoryFragment extends CurrentFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CallHistoryView, CallHistoryAdapter.DeleteListener, SlideAndDragListView.OnMenuItemClickListener {
    /**
     * The same instance is given to the adapter in initViews, and showCallRecords only clears and
     * refills it. It is never reassigned.
     */
    private ArrayList<CallLogEntry> callRecords = new ArrayList<>();
    private SlideAndDragListView historyList;
    private RelativeLayout oldTitleLayout;
    private RelativeLayout newTitleLayout;

    private TextView editText;
    private TextView clearAllText;
    private RelativeLayout historyLayout;
    private TextView allHistoryText;
    private RelativeLayout callLayout;
    private TextView callHistoryText;
    private TextView callText;
    private ClearEditText aliasEdit;
    private CallHistoryAdapter adapter;
    private RelativeLayout chooseLayout;
    private TextView missedHistoryText;
    private TextView allTitleText;
    private TextView missedTitleText;
    private View allView;
    private View missedView;
    private RelativeLayout noDataLayout;
    /**
     * Initial edit state, false, applied once by onCreateView. setEditMode works from its own
     * parameter and never writes this field.
     */
    private boolean editMode = false;
    /**
     * Created in onCreateView before initViews, so it exists by the time any listener wired there
     * can fire.
     */
    private CallHistoryPresenter presenter;

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Looks up each widget in the inflated layout and registers this fragment as the click
        // listener. All these taps therefore end up in onClick and then in the presenter.
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_relative);
        oldTitleLayout = (RelativeLayout) view.findViewById(R.id.old_title_relative);
        newTitleLayout = (RelativeLayout) view.findViewById(R.id.new_title_relative);
        callHistoryText = (TextView) view.findViewById(R.id.callhistory_text);
        callHistoryText.setOnClickListener(this);
        callText = (TextView) view.findViewById(R.id.call_text);
        callText.setOnClickListener(this);
        historyLayout = (RelativeLayout) view.findViewById(R.id.history_relative);
        callLayout = (RelativeLayout) view.findViewById(R.id.call_relative);
        clearAllText = (TextView) view.findViewById(R.id.clear_all_text);
        clearAllText.setOnClickListener(this);
        allTitleText = (TextView) view.findViewById(R.id.title_all_text);
        allTitleText.setOnClickListener(this);
        allView = view.findViewById(R.id.all_view);
        missedTitleText = (TextView) view.findViewById(R.id.title_missed_text);
        missedTitleText.setOnClickListener(this);
        missedView = view.findViewById(R.id.missed_view);
        chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_relative);
        allHistoryText = (TextView) view.findViewById(R.id.all_history_text);
        allHistoryText.setOnClickListener(this);
        missedHistoryText = (TextView) view.findViewById(R.id.missed_history_text);
        missedHistoryText.setOnClickListener(this);
        historyList = (SlideAndDragListView) view.findViewById(R.id.history_list);
        initHistoryMenu();
        historyList.setOnItemClickListener(this);
        historyList.setOnMenuItemClickListener(this);
        // The adapter is built over callRecords. After this, the row content changes only through
        // showCallRecords refilling that list.
        adapter = new CallHistoryAdapter(getActivity(), callRecords);
        // Registers the fragment as the adapter's delete listener, the adapter's route back into
        // this class.
        adapter.setDeleteListener(this);
        historyList.setAdapter(adapter);

        editText = (TextView) view.findViewById(R.id.edit_text);//编辑按钮
        editText.setOnClickListener(this);
        RelativeLayout audioCallLayout = (RelativeLayout) view.findViewById(R.id.voice_call_relative);
        audioCallLayout.setOnClickListener(this);
        RelativeLayout videoCallLayout = (RelativeLayout) view.findViewById(R.id.video_call_relative);
        videoCallLayout.setOnClickListener(this);
        aliasEdit = (ClearEditText) view.findViewById(R.id.p2p_alias_edit);

    }


    /**
     * Dismisses only a popup that exists and is currently showing, so the cancel button and the
     * touch listener can both call it without checking first.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void initHistoryMenu() {
        historyList.setMenu(MenuFactory.createMenu(getActivity(), 55));

    }

    @Override
    public void showDeleteConfirm(final int position) {
        // Asks for confirmation before deleting. The captured position is passed unchanged to
        // presenter.removeRecord on OK; for example, confirming for row 2 calls removeRecord(2).
        // Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.str_delete)).setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.removeRecord(position);
            }
        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showCallRecords(ArrayList<CallLogEntry> callRecords) {
        // Copies the new records into the owned list rather than replacing it. It then notifies
        // the adapter, but only if initViews has already created it.
        this.callRecords.clear();
        this.callRecords.addAll(callRecords);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // An empty result swaps the list for the no-data layout and hides the edit button; any
        // non-empty result does the reverse. historyList and noDataLayout are not null-checked, so
        // this must run after initViews.
        if (this.callRecords.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (null != editText) {
                editText.setVisibility(View.VISIBLE);
            }
        } else {
            historyList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            if (null != editText) {
                editText.setVisibility(View.GONE);// 无数据时隐藏编辑按钮
            }
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        // A fresh LayoutParams is built on every call, so rules added for one mode never carry
        // into the other. Edit mode centres the chooser, shows str_complete and reveals clear-all.
        // Normal mode pins the chooser left and vertically centred, shows str_edit and hides
        // clear-all. Row mode is switched separately through setAdapterEditMode.
        RelativeLayout.LayoutParams chooseParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (editMode) {
            editText.setText(getResources().getString(R.string.str_complete));
            chooseParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            chooseLayout.setLayoutParams(chooseParam);
            clearAllText.setVisibility(View.VISIBLE);
        } else {
            editText.setText(getResources().getString(R.string.str_edit));
            chooseParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chooseParam.addRule(RelativeLayout.CENTER_VERTICAL);
            chooseLayout.setLayoutParams(chooseParam);
            clearAllText.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearTabs() {
    }

    @Override
    public void setAdapterEditMode(boolean editMode) {
        // The adapter is not null-checked here, so this requires initViews to have run.
        adapter.setEditMode(editMode);
    }

    @Override
    public void openRecordItem(int index) {
        // Closes whichever row is currently slid open before opening the one at index.
        historyList.closeSlidedItem();
        Logger.t("closeSlidedItem").d(
                "closeSlidedItem2:position:" + index);
        historyList.openSlideItem(index, false);
    }

    @Override
    public void showMissedTab() {
        // Highlights the missed tab: both missed labels turn black and its indicator appears,
        // while both all labels turn gray and the all indicator is hidden. showAllTab is the exact
        // mirror.
        allTitleText
                .setTextColor(getResources()
                        .getColor(R.color.ccitextgray9));
        allView.setVisibility(View.GONE);
        allHistoryText
                .setTextColor(getResources()
                        .getColor(R.color.ccitextgray9));
        missedTitleText
                .setTextColor(getResources().getColor(
                        R.color.ccitextblack));
        missedView.setVisibility(View.VISIBLE);
        missedHistoryText
                .setTextColor(getResources().getColor(
                        R.color.ccitextblack));
    }

    @Override
    public void hideMenuPlaceholder() {
    }

    @Override
    public void showAllTab() {
        missedTitleText
                .setTextColor(getResources()
                        .getColor(R.color.ccitextgray9));
        missedView.setVisibility(View.GONE);
        missedHistoryText
                .setTextColor(getResources()
                        .getColor(R.color.ccitextgray9));
        allTitleText.setTextColor(getResources().getColor(
                R.color.ccitextblack));
        allView.setVisibility(View.VISIBLE);
        allHistoryText
                .setTextColor(getResources().getColor(
                        R.color.ccitextblack));
    }

    @Override
    public void showClearConfirm() {
        // On OK, the adapter is attached to the list again before the presenter clears every
        // record. Cancel only dismisses the dialog.
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(getString(R.string.str_confirm_clear));
        ad.setTitle(getString(R.string.app_name));
        ad.setPositiveButton(getString(R.string.str_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        historyList.setAdapter(adapter);
                        presenter.clearAll();
                    }
                });
        ad.setNegativeButton(getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        dialogInterface.dismiss();
                    }
                });
        ad.create().show();
    }

    @Override
    public void showClearAllPopup() {
        // Builds a full-screen focusable popup from popup_clear_all. Its clear-all text uses this
        // fragment as listener, so that tap reaches the presenter like any other click; cancel
        // dismisses the popup.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupLayout = inflater.inflate(R.layout.popup_clear_all, null,
                false);
        final PopupWindow popup = new PopupWindow(popupLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // This local clearAllText shadows the header field of the same name.
        TextView clearAllText = (TextView) popupLayout
                .findViewById(R.id.popup_clear_all_text);
        clearAllText.setOnClickListener(this);
        TextView cancelText = (TextView) popupLayout
                .findViewById(R.id.popup_clear_all_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popup);
            }
        });
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch reaching the popup's root layout dismisses it. Returning false leaves the event
        // unconsumed.
        popupLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popup);
                return false;
            }
        });
    }

    @Override
    public void closeSlidedItem() {
        historyList.closeSlidedItem();

    }

    @Override
    public void onClick(View view) {
        // Single entry point for clicks registered in initViews and showClearAllPopup; the
        // presenter tells them apart by the view.
        presenter.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The presenter must exist before initViews wires listeners that call
        // it, and setEditMode uses views found in initViews. Reload and showAll come last, once
        // the screen is initialised.
        View view = inflater
                .inflate(R.layout.fragment_p2p_call, container, false);
        presenter = new CallHistoryPresenter(this);
        presenter.watchKeyboard(view);
        presenter.registerReceiver();
        initViews(view);
        setEditMode(editMode);
        presenter.reloadHistory();
        presenter.showAll();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView before the view is torn down.
        presenter.unregisterReceiver();
        super.onDestroyView();
    }


    /**
     * item点击交给presenter处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        presenter.onItemClick(parent, view, position, id);
    }


    /**
     * 滑动菜单按钮点击
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition,
                               int direction) {
        // Returns the presenter's result unchanged to the slide list as the outcome of this menu
        // click.
        return presenter.onSlideMenuClick(v, itemPosition, buttonPosition, direction);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
