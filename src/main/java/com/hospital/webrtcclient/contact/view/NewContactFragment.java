/*
 * Hosts the contacts screen, which has two modes switched by header tabs: a pager of six
 * contact-list pages, and a call-history list with all/missed filters, edit mode and swipe menus.
 * Clicks, row taps and swipe-menu taps all go to a RecentCallListPresenter, which calls back
 * through the RecentCallView methods here to switch tabs, fill the history list, show dialogs and
 * the add popup, or open other activities. historyItems is the one list shared by the adapter and
 * the delete dialog, and showHistory refills it in place. onCreateView binds the views, builds the
 * presenter, loads records and registers a receiver, and onDestroyView unregisters that receiver
 * before the views are unbound.
 */
package com.hospital.webrtcclient.contact.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.common.ui.MyViewPager;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.contact.AddGroupActivity;
import com.hospital.webrtcclient.contact.AddPersonalContactActivity;
import com.hospital.webrtcclient.contact.SearchActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.presenter.RecentCallListPresenter;
import com.hospital.webrtcclient.contact.presenter.RecentCallPresenter;
import com.hospital.webrtcclient.myhomepage.MyHomePageFragment;
import com.hospital.webrtcclient.myhomepage.UserInfoActivity;
import com.hospital.webrtcclient.p2pcall.CallHistoryAdapter;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

public class NewContactFragment extends CurrentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RecentCallView,
    CallHistoryAdapter.DeleteListener, SlideAndDragListView.OnMenuItemClickListener{

  @BindView(R.id.back_img) public View back_img;
  @BindView(R.id.contact_person) public TextView    contact_person;
  @BindView(R.id.call_history)   public TextView    call_history;
  @BindView(R.id.contact_tab)    public View        contact_tab;
  @BindView(R.id.call_history_tab) public View call_history_tab;
  @BindView(R.id.history_relative) public View history_relative;
  @BindView(R.id.all_history_text) public TextView all_history_text;
  @BindView(R.id.miss_history_text) public TextView miss_history_text;
  @BindView(R.id.search_linear) public View search_linear;
  @BindView(R.id.edit_text) public TextView edit_text;
  @BindView(R.id.clear_all_text) public TextView clear_all_text;
  @BindView(R.id.contact_tablayour) public TabLayout contact_tablayour;
  @BindView(R.id.contact_viewpager) public MyViewPager contact_viewpager;
  @BindView(R.id.history_list)      public SlideAndDragListView history_list;
  @BindView(R.id.nodata_text)       public TextView nodata_text;
  @BindView(R.id.edit_history_text) public TextView edit_history_text;
  @BindView(R.id.miss_num_text) public TextView     miss_num_text;
  @BindView(R.id.add_img) public ImageView          add_img;
  @BindView(R.id.contact_person_line) public View   contact_person_line;
  @BindView(R.id.call_history_line)   public View   call_history_line;


  /**
   * Returned by ButterKnife.bind in onCreateView; calling unbind in onDestroyView sets every bound
   * view field back to null.
   */
  private Unbinder unbinder;

  /**
   * Pages of the contact ViewPager, in the same order as the tab titles built in setupTabs;
   * setupTabs clears and refills it each time it runs.
   */
  private ArrayList<Fragment> fragments = new ArrayList<>();

  /**
   * Backing list of the history adapter; showHistory swaps its contents rather than the reference,
   * so the adapter and confirmDelete keep seeing the same instance.
   */
  private ArrayList<CallLogEntry> historyItems = new ArrayList<>();
  private CallHistoryAdapter historyAdapter;
  private RecentCallPresenter presenter;


  private boolean isTabletLayout = false;
  /**
   * Holds the most recent popup from showMorePopup; it is null until the first one is shown, which
   * dismissPopup checks for.
   */
  private PopupWindow morePopup;


  @Override
  public void onClick(View v) {
    // Every click listener set in this fragment, including the popup rows, routes here, and the
    // presenter decides what to do from the clicked view.
    presenter.onClick(v);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(com.hospital.webrtcclient.R.layout.fragment_new_contact, container, false);
    // Binding must come first, because every @BindView field is null until this call.
    unbinder = ButterKnife.bind(this, view);
    isTabletLayout = CommonUtils.isTablet(getActivity());
    presenter = new RecentCallListPresenter(this);
    // Views and the history adapter are set up before records load, so showHistory has a list and
    // an adapter to fill when the presenter calls back.
    initViews(view);
    presenter.loadCallRecords();
    presenter.showAllHistory();
    // Paired with unregisterReceiver in onDestroyView, so each view creation registers once and
    // unregisters once.
    presenter.registerReceiver();
    return view;
  }



  private void initViews(View view) {

    back_img.setOnClickListener(this);


    setupTabs();

    contact_person.setOnClickListener(this);
    call_history.setOnClickListener(this);
    search_linear.setOnClickListener(this);

    all_history_text.setOnClickListener(this);
    miss_history_text.setOnClickListener(this);
    edit_text.setOnClickListener(this);
    clear_all_text.setOnClickListener(this);
    add_img.setOnClickListener(this);

    // Attaches the swipe menu to each history row; taps on that menu reach onMenuItemClick.
    history_list.setMenu(MenuFactory.createMenu(getActivity(), 55));
    history_list.setOnItemClickListener(this);
    history_list.setOnMenuItemClickListener(this);
    // The adapter gets the historyItems instance itself, which showHistory later refills.
    historyAdapter = new CallHistoryAdapter(getActivity(), historyItems);
    historyAdapter.setDeleteListener(this);
    history_list.setAdapter(historyAdapter);

    RelativeLayout name_relative = (RelativeLayout) view.findViewById(R.id.name_relative);
    name_relative.setOnClickListener(this);
    TextView name_text = (TextView) view.findViewById(R.id.name_text);
    name_text.setText(MyApplication.getInstance().getUserInfo().getEmail());

    // The name row is wired and filled with the user's email, then set to GONE, so it takes no
    // space and gets no taps while hidden.
    name_relative.setVisibility(View.GONE);

  }

  /**
   * Sets the active-tab text colour. dimTab is its counterpart, and showContactTab and
   * showCallHistoryTab call the pair in opposite orders to swap which header looks active.
   */
  private void highlightTab(TextView tv) {
    tv.setTextColor(getResources().getColor(R.color.ccitextblack));
  }

  /**
   * Wires the popup's new-contact and new-group rows to onClick, so those taps also reach the
   * presenter.
   */
  private void setPopupClickListeners(View view) {
    ViewGroup relative1 = (ViewGroup)view.findViewById(R.id.newcontact_relative);
    relative1.setOnClickListener(this);
    ViewGroup relative2 = (ViewGroup)view.findViewById(R.id.newgroup_relative);
    relative2.setOnClickListener(this);
  }

  private void dimTab(TextView tv) {
    tv.setTextColor(getResources().getColor(R.color.ccitextgray9));
  }

  private void setupTabs() {

    // Title order must match the order in which the fragments are added below, since the adapter
    // pairs titles with pages by index: index 0 is recent and index 5 is group.
    String[] tab_titles = new String[] { getActivity().getString(R.string.str_recently),
        getActivity().getString(R.string.str_company2), getActivity().getString(R.string.str_favorite),
        getActivity().getString(R.string.str_outside), getActivity().getString(R.string.str_phone),
        getActivity().getString(R.string.str_group), };


    // Clearing first keeps the list at exactly six pages if setupTabs runs again for a new view.
    fragments.clear();
    Fragment recentlyFragment = new LastContactFragment();
    // Each page gets its own fresh Bundle from buildFragmentArguments, so no two pages share
    // argument objects.
    recentlyFragment.setArguments(buildFragmentArguments());
    fragments.add(recentlyFragment);

    Fragment companyFragment = new CompanyContactFragment();
    companyFragment.setArguments(buildFragmentArguments());
    fragments.add(companyFragment);

    Fragment favoriteFragment = new FavoriteContactFragment();
    favoriteFragment.setArguments(buildFragmentArguments());
    fragments.add(favoriteFragment);

    Fragment personalFragment = new PersonalContactFragment();
    personalFragment.setArguments(buildFragmentArguments());
    fragments.add(personalFragment);

    Fragment phoneFragment = new PhoneContactFragment();
    phoneFragment.setArguments(buildFragmentArguments());
    fragments.add(phoneFragment);

    Fragment groupFragment = new GroupContactFragment();
    groupFragment.setArguments(buildFragmentArguments());
    fragments.add(groupFragment);

    // Uses the child fragment manager, so the pages are tied to this fragment rather than the
    // host activity.
    ConferenceFragmentAdapter pagerAdapter = new ConferenceFragmentAdapter(getChildFragmentManager(), fragments);
    pagerAdapter.setTitles(tab_titles);

    contact_viewpager.setAdapter(pagerAdapter);
    // A limit equal to the page count (6) keeps every page alive while swiping, so the lists are
    // not rebuilt on each tab change.
    contact_viewpager.setOffscreenPageLimit(fragments.size());
    // The tabs take their labels from the page titles set on the adapter above.
    contact_tablayour.setupWithViewPager(contact_viewpager);
  }

  /**
   * Builds arguments for browse-only use. Every choose, meeting and group flag is false, the
   * default host is an empty ContactDetail, and the member and existing-contact lists are empty,
   * so each page gets a non-null value for each key.
   */
  private Bundle buildFragmentArguments() {
    Bundle arguments = new Bundle();
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);
    arguments.putBoolean(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST, false);
    arguments.putSerializable("defaultHost", new ContactDetail());
    arguments.putSerializable(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
    arguments.putSerializable(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());

    return arguments;
  }

  /**
   * Does nothing when no popup has been created or the popup is already hidden; it is called from
   * the popup's touch listener and from onPause.
   */
  private void dismissPopup() {
    if (morePopup != null && morePopup.isShowing())
      morePopup.dismiss();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    // Taps on history rows are handled entirely by the presenter.
    presenter.onItemClick(parent, view, position, id);

  }


  /**
   * The record is taken at dialog creation and looked up again when OK is pressed, so a list that
   * changed meanwhile still loses the right record.
   */
  @Override
  public void confirmDelete(final int position) {
    final CallLogEntry record = historyItems.get(position);
    new AlertDialog.Builder(getActivity())
        .setTitle(getResources().getString(R.string.str_delete))
        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Example: position 3 is captured, an earlier entry is then deleted, and OK passes
            // index 2. If the record is gone, OK does nothing.
            if (historyItems.contains(record))
              presenter.deleteCallRecord(historyItems.indexOf(record));
          }
        })
        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .show();
  }



  @Override
  public void showHistory(ArrayList<CallLogEntry> mCallLogEntries, boolean missed) {
    // Callbacks may arrive after the fragment is detached or after the host is destroyed; in both
    // cases the method returns before touching any views.
    if(getActivity() == null)
      return;

    if (getActivity().isDestroyed())
      return;

    // Replaces the contents in place: with 5 old entries and 3 new ones, the list ends with
    // exactly the 3 new entries, in the given order.
    historyItems.clear();
    historyItems.addAll(mCallLogEntries);
    if (historyAdapter != null)
      historyAdapter.notifyDataSetChanged();
    // An empty result hides the list and shows a message chosen by missed: the missed-calls text
    // when filtering missed calls, the general text otherwise.
    if (historyItems.size() > 0) {
      history_list.setVisibility(View.VISIBLE);
      nodata_text.setVisibility(View.GONE);
    } else {
      history_list.setVisibility(View.GONE);
      nodata_text.setVisibility(View.VISIBLE);
      nodata_text.setText(getResources().getString(missed ? R.string.str_no_history_missed
          : R.string.str_no_history));
    }
  }


  @Override
  public int onMenuItemClick(View clickedView, int position, int which, int direction) {
    // The presenter's return value is handed back unchanged to the list view.
    return presenter.closeSlidedItem(clickedView, position, which, direction);
  }


  @Override
  public void setEditMode(boolean isEdit) {
    // Edit mode changes the Edit label to Complete, shows the edit header and the clear-all
    // button, and hides both header tabs and back, so the tab can't be switched or the screen left
    // while editing. False reverses each change.
    if (isEdit) {
      edit_text.setText(getResources().getString(R.string.str_complete));
      edit_history_text.setVisibility(View.VISIBLE);
      clear_all_text.setVisibility(View.VISIBLE);
      contact_person.setVisibility(View.GONE);
      call_history.setVisibility(View.GONE);
      back_img.setVisibility(View.GONE);
    } else {
      edit_text.setText(getResources().getString(R.string.str_edit));
      edit_history_text.setVisibility(View.GONE);
      clear_all_text.setVisibility(View.GONE);
      contact_person.setVisibility(View.VISIBLE);
      call_history.setVisibility(View.VISIBLE);
      back_img.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showContactTab() {
    // Mirror of showCallHistoryTab: the two set the same seven views to opposite visibilities and
    // swap the header colours. The add button shows only on the contact side, and the edit button
    // only on the history side.
    highlightTab(contact_person);
    dimTab(call_history);
    contact_person_line.setVisibility(View.VISIBLE);
    call_history_line.setVisibility(View.GONE);
    contact_tab.setVisibility(View.VISIBLE);
    add_img.setVisibility(View.VISIBLE);
    call_history_tab.setVisibility(View.GONE);
    history_relative.setVisibility(View.GONE);
    edit_text.setVisibility(View.GONE);
  }

  @Override
  public void openRecordItem(int position) {
    // Closing first leaves at most one row slid open.
    history_list.closeSlidedItem();
    Logger.t("closeSlidedItem").d("closeSlidedItem2:position:" + position);
    history_list.openSlideItem(position, false);
  }

  @Override
  public void setHistoryEditMode(boolean isEdit) {
    // historyAdapter is created in initViews, so this must not run before onCreateView.
    historyAdapter.setEditMode(isEdit);
  }

  @Override
  public void showCallHistoryTab() {
    highlightTab(call_history);
    dimTab(contact_person);
    contact_tab.setVisibility(View.GONE);
    add_img.setVisibility(View.GONE);
    contact_person_line.setVisibility(View.GONE);
    call_history_line.setVisibility(View.VISIBLE);
    call_history_tab.setVisibility(View.VISIBLE);
    history_relative.setVisibility(View.VISIBLE);
    edit_text.setVisibility(View.VISIBLE);
  }

  @Override
  public void setMissedCount(int mMissedCount) {
    // The badge shows the count as text, so 3 becomes 3; a zero or negative count hides it.
    if(mMissedCount> 0) {
      miss_num_text.setText("" + mMissedCount);
      miss_num_text.setVisibility(View.VISIBLE);
    }
    else {
      miss_num_text.setVisibility(View.GONE);
    }
  }

  @Override
  public void openSearch() {
    // Opens search in contact mode with selection turned off, matching the browse-only flags given
    // to the tab pages.
    Intent intent = new Intent(getActivity(), SearchActivity.class);
    intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, false);
    intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
    intent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
    startActivity(intent);
  }

  @Override
  public void showMorePopup() {
    // Each call inflates a new popup, which replaces the one held in morePopup.
    View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_contact_more, null, false);
    // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window.
    morePopup = new PopupWindow(popupView, -1, -1, true);
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    // A translucent black background dims the screen behind the popup, and giving PopupWindow a
    // background drawable lets outside taps and back dismiss it.
    morePopup.setBackgroundDrawable(dw);
    morePopup.setFocusable(true);
    morePopup.setOutsideTouchable(true);
    setPopupClickListeners(popupView);
    morePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    // Any touch on the popup dismisses it. Returning false lets the rows' own click handling still
    // receive the event.
    popupView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        dismissPopup();
        return false;
      }
    });
  }

  @Override
  public void selectAllHistory() {
    // The two filters act as one segmented control: the chosen side gets cci_007AFF text on white,
    // the other gets white text on its rounded drawable (left corners for all, right corners for
    // missed).
    all_history_text.setTextColor(getResources().getColor(R.color.cci_007AFF));
    all_history_text.setBackgroundColor(getResources().getColor(R.color.white));
    miss_history_text.setTextColor(getResources().getColor(R.color.cciwhite));
    miss_history_text.setBackground(getResources().getDrawable(R.drawable.circle_4a90e2_4rad_right));
  }

  @Override
  public void selectMissedHistory() {
    all_history_text.setTextColor(getResources().getColor(R.color.cciwhite));
    all_history_text.setBackground(getResources().getDrawable(R.drawable.circle_4a90e2_4rad_left));
    miss_history_text.setTextColor(getResources().getColor(R.color.cci_007AFF));
    miss_history_text.setBackgroundColor(getResources().getColor(R.color.white));
  }

  @Override
  public void confirmClearAll() {
    // Only OK clears the history; cancel just dismisses the dialog and leaves the history
    // untouched.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.str_confirm_clear));
    builder.setTitle(getString(R.string.app_name));
    builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        history_list.setAdapter(historyAdapter);

        presenter.clearAllHistory();
      }
    });
    builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  @Override
  public void closeOpenedItem() {
    // Called by the presenter to collapse whichever row is slid open.
    history_list.closeSlidedItem();
  }

  @Override
  public void openAddPersonalContact() {
    Intent i = new Intent(getActivity(), AddPersonalContactActivity.class);
    startActivity(i);
  }



  @Override
  public void openAddGroup() {
    startActivity(new Intent(getActivity(), AddGroupActivity.class));
  }

  @Override
  public void openUserInfo() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), UserInfoActivity.class);
    // Passes the current user object under MyHomePageFragment's key, for UserInfoActivity to read.
    intent.putExtra(MyHomePageFragment.CURRENT_USER_KEY, MyApplication.getInstance().getUserInfo());
    startActivity(intent);
  }

  @Override
  public void finishHostActivity() {
    getActivity().finish();
  }

  @Override
  public void onPause() {
    // The popup is dismissed on pause so its window does not stay shown after the fragment leaves
    // the screen.
    dismissPopup();
    super.onPause();
  }


  @Override
  public void onDestroyView() {
    presenter.unregisterReceiver();
    // From here on every bound view field is null.
    unbinder.unbind();
    super.onDestroyView();
  }
}
