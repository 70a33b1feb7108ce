/*
 * Shows the user's own documents as a paged, pull-to-refresh list with a file-type filter and
 * multi-selection. A MyDocumentPresenter loads pages of 10 and calls back through the
 * DocumentPageView methods (updateItems, setLastPage, updateLoadState, the finish methods), while
 * refresh, load-more and filter choices each request pages for the extensions of the current
 * fileType. Selection lives in selectedItems, a list handed in through the fragment arguments;
 * every change is pushed to the parent MyDocumentFragment and the grandparent DocumentFragment.
 * EventBus events from elsewhere can clear the selection or change one document's selected state.
 */
package com.hospital.webrtcclient.document.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.hospital.webrtcclient.document.adapter.DocumentAdapter;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.presenter.MyDocumentPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class MyPersonalDocumentFragment extends LazyLoadFragment implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, DocumentAdapter.OnChooseListener
        , DocumentPageView, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    @BindView(R.id.mysmartrefreshlayout)
    public SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.document_list)
    public ListView document_listview;

    private MyDocumentPresenter presenter;

    private DocumentAdapter adapter;

    private String logTag="MyPersonalDocumentFragment";

    /**
     * Page index starts at 1; refresh and filter changes reset it to 1, and load-more
     * pre-increments it before requesting.
     */
    private int pageIndex=1;
    /**
     * Number of the final page, set by the presenter through setLastPage and compared with
     * pageIndex in updateLoadState.
     */
    private int lastPage=0;
    /**
     * True while the latest request came from the initial load, a refresh or a filter reload;
     * false after a load-more request. The presenter can read it through isRefreshing.
     */
    private boolean refreshing=true;

    /**
     * The list the adapter was built with; updateItems changes it in place rather than reassigning
     * the field.
     */
    private ArrayList<DocumentItem> items=new ArrayList<>();
    private ArrayList<DocumentItem> selectedItems=new ArrayList<>();

    private ImageView arrowIv;
    private TextView fileTypeText;
    private RelativeLayout fileTypeLayout;
    private PopupWindow fileTypePopup;

    /**
     * While true, tapping a row toggles its selection instead of opening the document;
     * updateSelectedCount keeps it in step with whether selectedItems is empty.
     */
    private boolean selectMode=false;
    /**
     * Set in onCreate so that setUserVisibleHint ignores calls made before the fragment is
     * created.
     */
    private boolean created=false;

    private DocumentItem.FileType fileType= DocumentItem.FileType.dtAll;

    @Override
    protected int getLayoutId() {
        // EventBus throws when the same subscriber registers twice, so registration is guarded;
        // onDestroyView undoes it.
        if(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)){
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        return R.layout.fragment_my_personal_document;
    }

    @Override
    public void setLastPage(int page) {
        lastPage=page;
    }

    @Override
    public void onChoose(DocumentItem item) {
        toggleSelected(item);
        updateSelectedCount();
        item.setSelected(!item.isSelected());
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the current filter to the extension list sent with each page request. dtAll, and any
     * value not listed, gives an empty array, the same filter initData uses for the first load.
     */
    private String[] getFileExtensions(){
        if(fileType.equals(DocumentItem.FileType.dtAll)){
            return new String[]{};
        }else if(fileType.equals(DocumentItem.FileType.dtWord)){
            return new String[]{"doc","docx"};
        }else if(fileType.equals(DocumentItem.FileType.dtExcel)){
            return new String[]{"xls","xlsx"};
        }else if(fileType.equals(DocumentItem.FileType.dtPpt)){
            return new String[]{"ppt","pptx","pps"};
        }else if(fileType.equals(DocumentItem.FileType.dtPdf)){
            return new String[]{"pdf"};
        }else if(fileType.equals(DocumentItem.FileType.dtJpg)){
            return new String[]{"jpg","png","jpeg"};
        }else if(fileType.equals(DocumentItem.FileType.dtMp4)){
            return new String[]{"mp4","avi","mov"};
        }else if(fileType.equals(DocumentItem.FileType.dtOther)){
            return new String[]{"other"};
        }else{
            return new String[]{};
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshing=false;
        String[] fileExtensions=getFileExtensions();
        presenter.loadMyDocuments(++pageIndex,10,fileExtensions);
    }

    @Override
    public void updateItems(ArrayList<DocumentItem> items) {
        // The entries are copied into the existing list instead of replacing the field, and then
        // the adapter is told the data changed. onEvent relies on this clear-then-copy order by
        // passing a separate copy of the items, since passing this.items itself would empty it
        // before the copy.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // Takes the selection list from the arguments under EXTRA_SELECTED_DOCS, so documents
        // chosen before this page was shown stay selected. isSelected and toggleSelected work on
        // this list.
        selectedItems=(ArrayList<DocumentItem>)getArguments().get(BroadcastConstants.EXTRA_SELECTED_DOCS);
    }

    @Override
    public void showToast(int resId) {
        CommonUtils.showToast(getActivity(),getResources().getString(resId));
    }

    private void dismissPopup(PopupWindow popup){
        if(popup!=null){
            popup.dismiss();
        }
    }

    private void bindFileTypeClicks(View view){
        TextView allText=view.findViewById(R.id.file_type_all_text);
        allText.setOnClickListener(this);
        TextView wordText=view.findViewById(R.id.file_type_word_text);
        wordText.setOnClickListener(this);
        TextView excelText=view.findViewById(R.id.file_type_excel_text);
        excelText.setOnClickListener(this);
        TextView pptText=view.findViewById(R.id.file_type_ppt_text);
        pptText.setOnClickListener(this);
        TextView pdfText=view.findViewById(R.id.file_type_pdf_text);
        pdfText.setOnClickListener(this);
        TextView jpgText=view.findViewById(R.id.file_type_jpg_text);
        jpgText.setOnClickListener(this);
        TextView mp4Text=view.findViewById(R.id.file_type_mp4_text);
        mp4Text.setOnClickListener(this);
        TextView otherText=view.findViewById(R.id.file_type_other_text);
        otherText.setOnClickListener(this);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled){
        if(smartRefreshLayout !=null) {
            smartRefreshLayout.finishLoadMore(enabled);
        }
    }

    @Override
    public boolean isSelected(DocumentItem item){
        for (DocumentItem selectedItem:selectedItems) {
            if(selectedItem.getId()==item.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first entry with a matching id is removed. The loop returns straight after the
     * removal, so it never goes on iterating a list it has just changed.
     */
    private void toggleSelected(DocumentItem item){
        if(item.isSelected()){
            for (DocumentItem selectedItem:selectedItems) {
                if(selectedItem.getId()==item.getId()){
                    selectedItems.remove(selectedItem);
                    return;
                }
            }
        }else{
            selectedItems.add(item);
        }
    }

    @Override
    public void initListener() {
        // The presenter must exist before initViews installs the refresh listener and before
        // initData issues the first request, because both call it.
        presenter=new MyDocumentPresenter(this);
        initViews();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if(smartRefreshLayout !=null) {
            smartRefreshLayout.finishRefresh(enabled);
        }
    }

    /**
     * Wires the list, adapter and refresh layout, and then takes the filter bar views from the
     * parent fragment's view. That view must already exist when this runs.
     */
    private void initViews(){
        document_listview.setOnItemClickListener(this);
        adapter=new DocumentAdapter(getActivity(),items);
        adapter.setChooseListener(this);
        document_listview.setAdapter(adapter);
        smartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Any pending request is cancelled before page 1 is requested, so an older
                // response does not arrive after the refresh.
                presenter.cancelRequest();
                pageIndex=1;
                refreshing=true;
                String[] fileExtensions=getFileExtensions();
                presenter.loadMyDocuments(pageIndex, 10,fileExtensions);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(this);//设置加载监听接口
        if(smartRefreshLayout !=null) {
            // Ends a refresh in progress after a 1000 ms delay, reporting it as unsuccessful.
            smartRefreshLayout.finishRefresh(1000, false);
        }

        fileTypeLayout=(RelativeLayout)getParentFragment().getView().findViewById(R.id.filetype_relative);
        fileTypeLayout.setOnClickListener(this);
        arrowIv=(ImageView)getParentFragment().getView().findViewById(R.id.arrow_down_iv);
        fileTypeText=(TextView)getParentFragment().getView().findViewById(R.id.filetype_tv);
    }

    /**
     * Reports the selection size to the parent fragment and shows the selected-count bar only
     * while the list is non-empty. It also passes 1 or 0 to the grandparent DocumentFragment
     * together with the list, and turns select mode on or off to match.
     */
    private void updateSelectedCount(){
        DocumentFragment parentParentFragment=(DocumentFragment)getParentFragment().getParentFragment();
        MyDocumentFragment parentFragment=(MyDocumentFragment)getParentFragment();
        parentFragment.updateSelectedCount(selectedItems.size());
        if(selectedItems.size()>0){
            selectMode=true;
            getParentFragment().getView().findViewById(R.id.selected_num_relative).setVisibility(View.VISIBLE);
            parentParentFragment.updateSelectedDocuments(1,selectedItems);
        }else{
            selectMode=false;
            getParentFragment().getView().findViewById(R.id.selected_num_relative).setVisibility(View.GONE);
            parentParentFragment.updateSelectedDocuments(0,selectedItems);
        }
    }

    /**
     * Unmarks every loaded item as well as emptying selectedItems, so that no row keeps a stale
     * checked state. The empty count is then sent to both parent fragments.
     */
    private void clearSelection(){
        for (DocumentItem item:items) {
            item.setSelected(false);
        }
        selectedItems.clear();
        updateSelectedCount();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        // First load always starts unfiltered, whatever fileType holds at this point.
        presenter.loadMyDocuments(pageIndex,10,new String[]{});
    }

    /**
     * Restarts from page 1 with the current filter, as a refresh does but without cancelling a
     * pending request. refreshing is set before the call so the presenter can see the request is a
     * reload.
     */
    private void reloadData(){
        pageIndex=1;
        String[] fileExtensions=getFileExtensions();
        refreshing=true;
        presenter.loadMyDocuments(pageIndex,10,fileExtensions);
    }

    @Override
    public void updateLoadState() {
        // Load-more is turned off only when the page just reached equals lastPage. For example,
        // with lastPage 3, loading page 3 shows "no more data", while page 2 keeps load-more on.
        if(pageIndex==lastPage){
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
        }else{
            smartRefreshLayout.setNoMoreData(false);
            smartRefreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The arrow points up while the popup is open and is restored by the dismiss listener, however
     * the popup closes. The popup is focusable, so touches outside it also dismiss it.
     */
    private void showFileTypePopup(){
        if(arrowIv!=null){
            arrowIv.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_doc));
        }
        View view=getLayoutInflater().inflate(R.layout.popup_choose_file_type,null,false);
        fileTypePopup=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        bindFileTypeClicks(view);
        fileTypePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int[] location=new int[2];
        fileTypeLayout.getLocationOnScreen(location);
        fileTypePopup.showAsDropDown(fileTypeLayout,0,0);
        fileTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(arrowIv!=null){
                    arrowIv.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_doc));
                }
            }
        });
        // Touches that reach the popup's root view close the popup. Returning false leaves the
        // event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(fileTypePopup);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each file-type option does the same four steps: set fileType, update the label, reload
        // from page 1 with the new extensions, and close the popup.
        switch(view.getId()){
            case R.id.filetype_relative:{
                showFileTypePopup();
                break;
            }
            case R.id.file_type_all_text:{
                fileType=DocumentItem.FileType.dtAll;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_word_text:{
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_word));
                }
                fileType=DocumentItem.FileType.dtWord;
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_excel_text:{
                fileType=DocumentItem.FileType.dtExcel;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_excel));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_ppt_text:{
                fileType=DocumentItem.FileType.dtPpt;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_ppt));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_pdf_text:{
                fileType=DocumentItem.FileType.dtPdf;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_pdf));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_jpg_text:{
                fileType=DocumentItem.FileType.dtJpg;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_jpg));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_mp4_text:{
                fileType=DocumentItem.FileType.dtMp4;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_mp4));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            case R.id.file_type_other_text:{
                fileType=DocumentItem.FileType.dtOther;
                if(fileTypeText!=null){
                    fileTypeText.setText(getResources().getString(R.string.str_file_type_other));
                }
                reloadData();
                dismissPopup(fileTypePopup);
                break;
            }
            default:break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created=true;
    }

    @Override
    public void onDestroyView() {
        if(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(Event event) {
        // CANCEL_DOC_SELECTED ends select mode and clears every selection.
        // MODIFY_DOC_SELECTED_RESOLUTION copies one document's selected state onto the loaded item
        // with the same id, and then adds the document to selectedItems or removes it.
        if(event.getType()==Event.EventType.CANCEL_DOC_SELECTED){
            selectMode=false;
            clearSelection();
        }else if (event.getType() == Event.EventType.MODIFY_DOC_SELECTED_RESOLUTION) {
            DocumentItem document = event.getDocument();
            document.setPinned(false);
            // The flag is updated on a copy of items, and the copy is then passed to updateItems,
            // which clears this.items before refilling it.
            ArrayList<DocumentItem> documentItems = new ArrayList<>();
            documentItems.addAll(items);
            for (DocumentItem doc:documentItems) {
                if(doc.getId()==document.getId()){
                    doc.setSelected(document.isSelected());
                    break;
                }
            }
            updateItems(documentItems);
            if(document.isSelected()){
                selectedItems.add(document);
            }
            // The scan runs over a copy so that selectedItems can be changed during the loop. A
            // matching entry is removed only when the event's document is now unselected.
            ArrayList<DocumentItem> tempItems=new ArrayList<>();
            tempItems.addAll(selectedItems);
            for (DocumentItem doc:tempItems) {
                if(doc.getId()==document.getId()){
                    if(!document.isSelected()){
                        selectedItems.remove(doc);
                    }
                    break;
                }
            }
            updateSelectedCount();
        }
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
        if(adapterView.getId()==R.id.document_list){
            DocumentItem doc=items.get(i);
            // Same toggle order as onChoose: the old flag is read by toggleSelected before it is
            // flipped.
            if(selectMode){
                toggleSelected(doc);
                updateSelectedCount();
                doc.setSelected(!doc.isSelected());
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }else{
                DocMethodUtils.openDocument(getActivity(),doc);
            }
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
        Logger.t(logTag).d("isVisibleToUser"+isVisibleToUser);
        if (!created) {
            return;
        }
        if (isVisibleToUser) {
            if (fileTypeLayout == null) {
                return;
            }
            fileTypeLayout.setVisibility(View.VISIBLE);
        } else {
            if (fileTypeLayout == null) {
                return;
            }
            fileTypeLayout.setVisibility(View.INVISIBLE);
        }
    }
}
