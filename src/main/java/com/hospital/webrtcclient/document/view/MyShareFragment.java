/*
 * Lists the user's shared files ten per request, filtered by a file type chosen from a popup. The
 * current fileType is turned into an extension array by getFileTypeExtensions, and the refresh,
 * load-more and filter-change paths all send that array to MyShareFilePresenter. Tapping an item
 * first marks it read, then opens a recording player, a deleted-item screen or the generic
 * document opener. DOC_UNREAD_CHANGED events update an item's read flag in place.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.RecordVideoPlayActivity;
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.DocumentParser;
import com.hospital.webrtcclient.document.presenter.MyShareFilePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * desc:我的会议室分享的文件
 */

public class MyShareFragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DocumentGridView, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    /**
     * Rebuilt each time showFileTypePopup runs. dismissPopup tolerates null, for when no popup has
     * been shown yet.
     */
    private PopupWindow filetypePopup;

    @BindView(R.id.share_file_list)
    ListView share_file_listview;
    @BindView(R.id.filetype_tv)
    TextView filetype_tv;
    @BindView(R.id.filetype_relative)
    RelativeLayout filetype_relative;
    @BindView(R.id.arrow_down_iv)
    ImageView arrow_down_iv;
    @BindView(R.id.mysmartrefreshlayout)
    SmartRefreshLayout smartRefreshLayout;

    /**
     * Set in onCreate and tested in setUserVisibleHint, where neither branch does anything.
     */
    private boolean firstCreated = false;


    private DocumentAdapter adapter;
    /**
     * The adapter holds this exact list, so setRecords refills it instead of replacing it.
     */
    private ArrayList<DocumentItem> records = new ArrayList<DocumentItem>();

    private String logTag = "MyShareFileFragment";
    private int pageIndex = 1;
    private int totalPages = 0;
    private boolean refreshMode = true;
    private MyShareFilePresenter presenter;
    /**
     * The default dtAll maps to an empty extension array, matching the array initData sends.
     */
    private DocumentItem.FileType fileType = DocumentItem.FileType.dtAll;

    /**
     * All eight options route to this fragment's onClick, which switches on their view ids.
     */
    private void bindFileTypeClicks(View popupView) {
        ((TextView)popupView.findViewById(R.id.file_type_all_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_word_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_excel_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_ppt_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_pdf_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_jpg_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_mp4_text)).setOnClickListener(this);
        ((TextView)popupView.findViewById(R.id.file_type_other_text)).setOnClickListener(this);
    }

    private void dismissPopup(PopupWindow popup) {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Converts the item with DocumentParser.toConferenceRequest for the "RECORDVIDEOBEAN" extra
     * and sets EXTRA_IS_SHARE_DOC to true. MyRecordVideoFragment passes a TransferTask under the
     * same key without that flag.
     */
    private void openRecord(DocumentItem item) {
        Intent intent = new Intent(this.getActivity(), RecordVideoPlayActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        intent.putExtra("RECORDVIDEOBEAN", DocumentParser.toConferenceRequest(item));
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, item.getConference());
        startActivity(intent);
    }

    private void setupList() {
        share_file_listview.setOnItemClickListener(this);
        adapter = new DocumentAdapter(getActivity(), this.records);
        share_file_listview.setAdapter(adapter);

        smartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Cancels the pending request, restarts at page 1 with the current filter, and
                // also asks the parent DocumentFragment to refresh.
                presenter.cancelRequest();

                pageIndex = 1;
                refreshMode = true;

                String[] availableExts = getFileTypeExtensions();
                MyShareFragment.this.refreshParent();
                presenter.loadMyShareFiles(pageIndex, 10, availableExts);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(this);

        if(smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh(1000, false);
        }


        // Tapping the filter bar opens the file-type popup through onClick.
        filetype_relative.setOnClickListener(this);
    }

    /**
     * Maps fileType to the extensions sent to the presenter. For example, dtPpt gives {"ppt",
     * "pptx", "pps"}. dtAll, and any type not listed, give an empty array.
     */
    private String[] getFileTypeExtensions() {
        String[] availableExts = new String[0];
        if (this.fileType.equals(DocumentItem.FileType.dtAll)) {
            availableExts = new String[]{};
        } else if (this.fileType.equals(DocumentItem.FileType.dtWord)) {
            availableExts = new String[]{"doc", "docx"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtExcel)) {
            availableExts = new String[]{"xls", "xlsx"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtPpt)) {
            availableExts = new String[]{"ppt", "pptx", "pps"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtPdf)) {
            availableExts = new String[]{"pdf"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtJpg)) {
            availableExts = new String[]{"jpg", "png", "jpeg"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtMp4)) {
            availableExts = new String[]{"mp4", "avi", "mov"};
        } else if (this.fileType.equals(DocumentItem.FileType.dtOther)) {
            availableExts = new String[]{"other"};
        }
        return availableExts;
    }

    /**
     * Used after a filter change. Unlike pull-to-refresh, it neither cancels the pending request
     * nor refreshes the parent fragment.
     */
    private void reloadFirstPage() {
        pageIndex = 1;
        String[] availableExts = getFileTypeExtensions();
        refreshMode = true;
        presenter.loadMyShareFiles(pageIndex, 10, availableExts);
    }

    private void showFileTypePopup() {
        if (arrow_down_iv != null) {
            // Switches to the up arrow while the popup is open; the dismiss listener below
            // switches it back.
            arrow_down_iv.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_doc));
        }
        View pupview = getLayoutInflater().inflate(R.layout.popup_choose_file_type,null,false);

        // Created focusable, so the popup takes key input such as the back key.
        filetypePopup = new PopupWindow(pupview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        bindFileTypeClicks(pupview);
        filetypePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        int[] location= new int[2];
        filetype_relative.getLocationOnScreen(location);
        // Anchored below filetype_tv, 10 pixels lower.
        filetypePopup.showAsDropDown(filetype_tv, 0, 10);

        // Runs on every dismissal path (option chosen, touch or back), so the arrow icon is always
        // restored.
        filetypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (MyShareFragment.this.arrow_down_iv != null) {
                    MyShareFragment.this.arrow_down_iv.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_doc));
                }
            }
        });


        // Any touch on the popup content dismisses it; returning false leaves the event
        // unconsumed.
        pupview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                dismissPopup(filetypePopup);
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_my_share;
    }

    @Override
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        refreshMode = false;
        String[] availableExts = getFileTypeExtensions();
        // Pre-increments to the next page and keeps the current filter, so pages stay consistent
        // with what is already listed.
        presenter.loadMyShareFiles(++pageIndex, 10, availableExts);
    }

    @Override
    public void setRecords(ArrayList<DocumentItem> itemList) {
        this.records.clear();
        this.records.addAll(itemList);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
    }

    @Override
    public void showToast(int strId) {
        CommonUtils.showToast(getActivity(), getResources().getString(strId));
    }

    @Override
    public void showMessage(String text) {
        CommonUtils.showToast(getActivity(), text);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh(enabled);
        }
    }

    @Override
    public void initListener() {
        presenter = new MyShareFilePresenter(this);
        setupList();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishLoadMore(enabled);
        }
    }

    @Override
    public void initData() {
        // Sends an empty extension array, the same as the default dtAll filter.
        presenter.loadMyShareFiles(pageIndex, 10, new String[0]);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshParent() {
        ((DocumentFragment)getParentFragment()).refresh();
    }

    @Override
    public void updateLoadMoreState() {
        // Load-more turns off when the last requested page equals totalPages and on otherwise. For
        // example, pageIndex 2 of 2 shows no more data.
        if(pageIndex == totalPages) {
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
        } else {
            smartRefreshLayout.setNoMoreData(false);
            smartRefreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public boolean isRefresh() {
        return refreshMode;
    }

    @Override
    public void onClick(View view) {
        // Each option case sets fileType and the label, reloads page 1 with the new extensions,
        // then closes the popup.
        switch (view.getId()) {
            case R.id.filetype_relative:
                showFileTypePopup();
                break;
            case R.id.file_type_all_text:
                fileType = DocumentItem.FileType.dtAll;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_word_text:
                fileType = DocumentItem.FileType.dtWord;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_word));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_excel_text:
                fileType = DocumentItem.FileType.dtExcel;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_excel));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_ppt_text:
                fileType = DocumentItem.FileType.dtPpt;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_ppt));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_pdf_text:
                fileType = DocumentItem.FileType.dtPdf;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_pdf));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_jpg_text:
                fileType = DocumentItem.FileType.dtJpg;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_jpg));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_mp4_text:
                fileType = DocumentItem.FileType.dtMp4;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_mp4));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
            case R.id.file_type_other_text:
                fileType = DocumentItem.FileType.dtOther;
                if (filetype_tv != null) {
                    filetype_tv.setText(getResources().getString(R.string.str_file_type_other));
                }
                reloadFirstPage();
                dismissPopup(filetypePopup);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.firstCreated = true;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(Event event) {
        // Finds the first record with the event's id, copies its read flag and redraws. Other
        // event types are ignored.
        if (event.getType() == Event.EventType.DOC_UNREAD_CHANGED) {
            DocumentItem docBean = event.getDocument();

            for (DocumentItem recordVideoBean : records) {
                if (docBean.getId() == recordVideoBean.getId()) {
                    recordVideoBean.setRead(docBean.isRead());
                    notifyDataChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentItem recordVideoBean = records.get(position);

        // Marks the item read before opening it, whatever kind of item it is.
        presenter.markAsRead(recordVideoBean);

        // Items whose conference file type is "record" (compared ignoring case) open the recording
        // player, or a deleted notice if isHasDelete is true. Everything else goes to
        // DocMethodUtils.openDocument.
        if ("record".equalsIgnoreCase(recordVideoBean.getConfFileType())) {
            if (recordVideoBean.isHasDelete()) {
                Intent intent = new Intent(getActivity(), DocHasDeleteActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_MY_DOCUMENT, recordVideoBean);
                startActivity(intent);
            } else {
                this.openRecord(recordVideoBean);
            }
        } else {
            DocMethodUtils.openDocument(getActivity(), recordVideoBean);
        }
    }

    @Override
    public void onPause() {
        Logger.t(logTag).d("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.t(logTag).d("onStop");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.t(logTag).d("isVisibleToUser" + isVisibleToUser);
        if (firstCreated) {

        } else {

        }
    }
}
