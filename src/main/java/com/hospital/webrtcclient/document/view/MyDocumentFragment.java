/*
 * Hosts two tabbed child fragments, one for documents and one for recorded videos, in a ViewPager,
 * and shows how many documents are selected. Each child gets selectedDocs in its arguments bundle.
 * Tapping the selected-count bar opens DocumentSelectedDetailActivity with that list; the subset
 * it returns is copied into selectedDocs in place and the count text is refreshed. Views are bound
 * with ButterKnife in onCreateView and unbound in onDestroyView.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.flyco.tablayout.SlidingTabLayout;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public class MyDocumentFragment extends CurrentFragment implements View.OnClickListener{

    private String tag = "MyDocumentFragment";

    /**
     * Set in onCreateView and used in onDestroyView to clear the bound view fields.
     */
    Unbinder unbinder;

    @BindView(R.id.tablayout)
    SlidingTabLayout tablayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.filetype_relative)
    RelativeLayout filetype_relative;


    @BindView(R.id.selected_num_relative)
    RelativeLayout selected_num_relative;

    @BindView(R.id.selected_num_text)
    TextView selected_num_text;

    private ConferenceFragmentAdapter pagerAdapter;
    /**
     * Index 0 is the personal documents page and index 1 the recorded video page, in the same
     * order as tabTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;

    // 当前选择着的文件列表
    private ArrayList<DocumentItem> selectedDocs = new ArrayList<>();




    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_document, container,false);
        // Binding has to come before initViewPager, which uses the bound views.
        unbinder= ButterKnife.bind(this, view);
        initViewPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }



    private void initViewPager(){
        tabTitles = new String[]{getActivity().getResources().getString(R.string.str_document), getActivity().getResources().getString(R.string.str_my_video)};

        // onCreateView can run again after onDestroyView; without the clear, the second pass would
        // leave four pages in this list.
        fragments.clear();
        Fragment personalFragment = new MyPersonalDocumentFragment();
        personalFragment.setArguments(createArguments());
        fragments.add(personalFragment);

        Fragment recordFragment = new MyRecordVideoFragment();
        recordFragment.setArguments(createArguments());
        fragments.add(recordFragment);


        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new ConferenceFragmentAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tablayout.setViewPager(viewPager);
        tablayout.setHorizontalScrollBarEnabled(false);
        tablayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Logger.t(tag).d("onTabSelect:" + position);
            }

            @Override
            public void onTabReselect(int position) {
                Logger.t(tag).d("onTabReselect:" + position);
            }
        });


        selected_num_relative.setOnClickListener(this);
    }


    // 打开所有选取的活动
    private void openSelectedDetail(){
        // Assumes this fragment is nested in a parent fragment; its activity is used as the
        // intent's context.
        FragmentActivity parent = getParentFragment().getActivity();
        Intent intent = new Intent(parent, DocumentSelectedDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_DOCUMENT, true);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, selectedDocs);
        // Started from this fragment so the result comes back to onActivityResult here under
        // REQUEST_SELECTED_DOCUMENTS.
        startActivityForResult(intent, BroadcastConstants.REQUEST_SELECTED_DOCUMENTS);
    }


    // 更新选取的个数
    public void updateSelectedCount(int count){
        if(selected_num_text != null){
            // The count is formatted into str_selected_num as a string; for example, 3 gives "3".
            // The null check covers calls made after unbind has cleared the view.
            selected_num_text.setText(String.format(getString(R.string.str_selected_num), (count+"")));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other outcome, such as a cancelled result, leaves
        // selectedDocs as it was.
        if(requestCode == BroadcastConstants.REQUEST_SELECTED_DOCUMENTS && resultCode == BroadcastConstants.RESULT_SELECTED_DOCUMENTS){
            ArrayList<DocumentItem> result = new ArrayList<>();
            // Expects the extra that DocumentSelectedDetailActivity always sets along with
            // RESULT_SELECTED_DOCUMENTS. The empty list assigned just before is discarded.
            result = (ArrayList<DocumentItem>) data.getExtras().get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            // The list is refilled in place rather than reassigned, keeping the object that the
            // page arguments were built from.
            selectedDocs.clear();
            selectedDocs.addAll(result);
            updateSelectedCount(selectedDocs.size());
        }
    }

    /**
     * Each call makes a new Bundle holding selectedDocs under EXTRA_SELECTED_DOCS.
     */
    private Bundle createArguments(){
        Bundle bundle = new Bundle();
        bundle.putSerializable(BroadcastConstants.EXTRA_SELECTED_DOCS, selectedDocs);
        return bundle;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selected_num_relative:
                openSelectedDetail();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs the visibility change before handing it to the superclass.
        Logger.t(tag).d("isVisibleToUser" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
