/*
 * Fills the six view fields of FavoriteContactFragment from its inflated layout and clears them
 * again on unbind. No listeners are attached here, so unbind only nulls fields. A second unbind
 * throws IllegalStateException because target is already null.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;

public class FavoriteContactFragment_ViewBinding<T extends FavoriteContactFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FavoriteContactFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type, so the layout must contain all six ids.
    target.mSmartrefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartrefresh'", SmartRefreshLayout.class);
    target.mContactListView = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'mContactListView'", SlideAndDragListView.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
    target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
    target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
    target.mSelectedNumText = Utils.findRequiredViewAsType(source, R.id.selected_person_num_text, "field 'mSelectedNumText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; failing here stops a double unbind from passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSmartrefresh = null;
    target.mContactListView = null;
    target.mSideBar = null;
    target.mFirstText = null;
    target.mNoDataText = null;
    target.mSelectedNumText = null;

    this.target = null;
  }
}
