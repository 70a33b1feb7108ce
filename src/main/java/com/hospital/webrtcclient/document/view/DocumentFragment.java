/*
 * Builds the documents tab with a ViewPager of MyDocumentFragment and MyShareFragment under a
 * SlidingTabLayout. It asks a DocumentLoader for the unread count each time it resumes or is shown
 * again, and the loader reports back through onProgressChanged (the tab badge) and onNameChanged
 * (a toast). Child pages call updateSelectedDocuments to swap the title bar for the cancel and
 * share bar and hand over their selection, which search and sharing pass on in their intents;
 * cancel is posted through the loader as a CANCEL_DOC_SELECTED event.
 */
package com.hospital.webrtcclient.document.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.presenter.DocumentLoader;
import com.hospital.webrtcclient.document.presenter.DocumentLoaderImpl;

import java.util.ArrayList;

/**
 * The documents tab: my documents and the files shared with me on two sliding tabs, the unread
 * count of the shared files on the second tab, search, and the bar that cancels or shares the
 * documents selected on the pages below.
 */
public class DocumentFragment extends CurrentFragment implements DocumentFragmentView, View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private View titleLayout;
    private View selectTitleLayout;

    /**
     * Made in onCreateView with this fragment as its view, so refresh works only once the view
     * exists.
     */
    private DocumentLoader loader;

    /**
     * 1 while documents are selected on a page below, 0 otherwise.
     */
    private int viewMode = 0;
    /**
     * Replaced, not copied, by updateSelectedDocuments; the same list goes into the search and
     * share intents.
     */
    private ArrayList<DocumentItem> selectedDocs = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        titleLayout = view.findViewById(R.id.title_relative);
        selectTitleLayout = view.findViewById(R.id.new_title_relative);
        view.findViewById(R.id.search_relative).setOnClickListener(this);
        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        view.findViewById(R.id.share_text).setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyDocumentFragment());
        fragments.add(new MyShareFragment());
        // The child fragment manager, since both pages are nested in this fragment.
        ConferenceFragmentAdapter pagerAdapter = new ConferenceFragmentAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(new String[]{getString(R.string.str_my_document), getString(R.string.str_shared_with_me)});
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.doc_viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.doc_tablayout);
        tabLayout.setViewPager(viewPager);
        // Offsets the message badge of tab 1, the shared files, where the unread count appears.
        tabLayout.setMsgMargin(1, 2, 6);

        loader = new DocumentLoaderImpl(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after being hidden also reloads the count, since show and hide do not run
        // onResume.
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        loader.loadUnreadCount();
    }

    /**
     * The unread count of the tab at position.
     */
    @Override
    public void onProgressChanged(int position, int progress) {
        // A count of 0 or less hides the badge; 3 at position 1 shows 3 on the shared tab.
        if (progress > 0) {
            tabLayout.showMsg(position, progress);
        } else {
            tabLayout.hideMsg(position);
        }
    }

    @Override
    public void onNameChanged(String name) {
        CommonUtils.showToast(getActivity(), name);
    }

    /**
     * Mode 1 swaps the title for the cancel and share bar, mode 0 brings the title back.
     */
    public void updateSelectedDocuments(int mode, ArrayList<DocumentItem> documents) {
        viewMode = mode;
        selectedDocs = documents;
        // Any mode other than 1 is handled as 0.
        titleLayout.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        selectTitleLayout.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), DocumentSearchActivity.class);
        // The search opens in pick mode only while documents are selected, carrying the current
        // selection so picking can go on there.
        intent.putExtra(BroadcastConstants.EXTRA_FILE_EDIT, viewMode == 1);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, selectedDocs);
        startActivity(intent);
    }

    private void chooseContacts() {
        Intent intent = new Intent(getActivity(), NewChooseContactActivity.class);
        // Opens the contact chooser to share the selection, starting with no contacts chosen and
        // none already present.
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, true);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_DOCS, selectedDocs);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_relative:
                openSearch();
                break;
            case R.id.cancel_text:
                // The bar is not changed here; it stays until updateSelectedDocuments is called
                // with mode 0.
                loader.postEvent(Event.EventType.CANCEL_DOC_SELECTED);
                break;
            case R.id.share_text:
                chooseContacts();
                break;
            default:
                break;
        }
    }
}
