/*
 * Looks up each view the fragment needs in the inflated layout, stores it in the matching target
 * field, and wires the contact list and two floating buttons to the target's onItemClick and
 * onClick handlers. The three views that carry listeners are also kept in private fields so that
 * unbind can detach those listeners later. The constructor must run on the UI thread once the
 * layout exists. unbind undoes every assignment and clears target, so a second call throws.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;

public class CompanyContactFragment_ViewBinding<T extends CompanyContactFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  private View companyContactListView;

  private View switchBtnView;

  private View toTopBtnView;

  @UiThread
  public CompanyContactFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSmartRefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartRefresh'", SmartRefreshLayout.class);
    target.contactperson_listview = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'contactperson_listview'", SlideAndDragListView.class);
    // Found as a plain View first because the same object is both cast into the field and given a
    // listener; the message names both uses, so a missing id reports which binding failed.
    view = Utils.findRequiredView(source, R.id.company_contact_list, "field 'mContactListView' and method 'onItemClick'");
    target.mContactListView = Utils.castView(view, R.id.company_contact_list, "field 'mContactListView'", ListView.class);
    companyContactListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.companyContainerView = Utils.findRequiredViewAsType(source, R.id.company_containerview, "field 'companyContainerView'", RelativeLayout.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
    target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
    target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
    target.mSelectedNumText = Utils.findRequiredViewAsType(source, R.id.selected_person_num_text, "field 'mSelectedNumText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contact_switchbtn, "field 'switchbtn' and method 'onClick'");
    target.switchbtn = Utils.castView(view, R.id.contact_switchbtn, "field 'switchbtn'", FloatingActionButton.class);
    switchBtnView = view;
    // Both floating buttons send clicks to the same target.onClick, so that method must tell them
    // apart by the view it receives; the debouncing listener drops repeat taps that arrive before
    // the previous click has been processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.totop_btn, "field 'totop_btn' and method 'onClick'");
    target.totop_btn = Utils.castView(view, R.id.totop_btn, "field 'totop_btn'", FloatingActionButton.class);
    toTopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind call instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled first. Then each listener is detached from its stored view before that
    // reference is dropped, so the views no longer call back into the fragment.
    target.mSmartRefresh = null;
    target.contactperson_listview = null;
    target.mContactListView = null;
    target.companyContainerView = null;
    target.mSideBar = null;
    target.mFirstText = null;
    target.mNoDataText = null;
    target.mSelectedNumText = null;
    target.switchbtn = null;
    target.totop_btn = null;

    ((AdapterView<?>) companyContactListView).setOnItemClickListener(null);
    companyContactListView = null;
    switchBtnView.setOnClickListener(null);
    switchBtnView = null;
    toTopBtnView.setOnClickListener(null);
    toTopBtnView = null;

    this.target = null;
  }
}
