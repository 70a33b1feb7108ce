/*
 * Binds each of this fragment's twenty view fields to the view found by its id in the inflated
 * layout, and later clears them again. The constructor fills each field through ButterKnife's
 * Utils, which throws if an id is missing from the layout and names the field in the message. The
 * target is kept so that unbind can null the same fields. unbind works only once: it nulls all
 * twenty fields and then the target, so a second call throws IllegalStateException.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.MyViewPager;
import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * Generic on T, so a subclass of NewContactFragment can be bound by the same code.
 */
public class NewContactFragment_ViewBinding<T extends NewContactFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NewContactFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The AsType variants also cast the found view and fail if it is not the given class; plain
    // findRequiredView returns a View, for fields declared as View.
    target.contact_person = Utils.findRequiredViewAsType(source, R.id.contact_person, "field 'contact_person'", TextView.class);
    target.call_history = Utils.findRequiredViewAsType(source, R.id.call_history, "field 'call_history'", TextView.class);
    target.contact_tab = Utils.findRequiredView(source, R.id.contact_tab, "field 'contact_tab'");
    target.call_history_tab = Utils.findRequiredView(source, R.id.call_history_tab, "field 'call_history_tab'");
    target.history_relative = Utils.findRequiredView(source, R.id.history_relative, "field 'history_relative'");
    target.all_history_text = Utils.findRequiredViewAsType(source, R.id.all_history_text, "field 'all_history_text'", TextView.class);
    target.miss_history_text = Utils.findRequiredViewAsType(source, R.id.miss_history_text, "field 'miss_history_text'", TextView.class);
    target.search_linear = Utils.findRequiredView(source, R.id.search_linear, "field 'search_linear'");
    target.contact_tablayour = Utils.findRequiredViewAsType(source, R.id.contact_tablayour, "field 'contact_tablayour'", TabLayout.class);
    target.contact_viewpager = Utils.findRequiredViewAsType(source, R.id.contact_viewpager, "field 'contact_viewpager'", MyViewPager.class);
    target.history_list = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'history_list'", SlideAndDragListView.class);
    target.nodata_text = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'nodata_text'", TextView.class);
    target.edit_text = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'edit_text'", TextView.class);
    target.clear_all_text = Utils.findRequiredViewAsType(source, R.id.clear_all_text, "field 'clear_all_text'", TextView.class);
    target.edit_history_text = Utils.findRequiredViewAsType(source, R.id.edit_history_text, "field 'edit_history_text'", TextView.class);
    target.miss_num_text = Utils.findRequiredViewAsType(source, R.id.miss_num_text, "field 'miss_num_text'", TextView.class);
    target.add_img = Utils.findRequiredViewAsType(source, R.id.add_img, "field 'add_img'", ImageView.class);
    target.contact_person_line = Utils.findRequiredView(source, R.id.contact_person_line, "field 'contact_person_line'");
    target.call_history_line = Utils.findRequiredView(source, R.id.call_history_line, "field 'call_history_line'");
    target.back_img = Utils.findRequiredView(source, R.id.back_img, "field 'back_img'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a double unbind is an error rather than a
    // silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contact_person = null;
    target.call_history = null;
    target.contact_tab = null;
    target.call_history_tab = null;
    target.history_relative = null;
    target.all_history_text = null;
    target.miss_history_text = null;
    target.search_linear = null;
    target.contact_tablayour = null;
    target.contact_viewpager = null;
    target.history_list = null;
    target.nodata_text = null;
    target.edit_text = null;
    target.clear_all_text = null;
    target.edit_history_text = null;
    target.miss_num_text = null;
    target.add_img = null;
    target.contact_person_line = null;
    target.call_history_line = null;
    target.back_img = null;

    // Dropping the reference lets the fragment be collected and makes any later unbind hit the
    // check above.
    this.target = null;
  }
}
