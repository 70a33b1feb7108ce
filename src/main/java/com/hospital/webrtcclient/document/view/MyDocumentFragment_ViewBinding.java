/*
 * Binds the views of MyDocumentFragment: the constructor finds five required views in source by ID
 * and assigns them to the fragment's package-visible fields, and Utils.findRequiredViewAsType
 * throws when a view is missing or has the wrong type. unbind sets those fields back to null and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.hospital.webrtcclient.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.hospital.webrtcclient.R;

public class MyDocumentFragment_ViewBinding<T extends MyDocumentFragment> implements Unbinder {
  /**
   * Becomes null after unbind and serves as the marker that the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public MyDocumentFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.filetype_relative = Utils.findRequiredViewAsType(source, R.id.filetype_relative, "field 'filetype_relative'", RelativeLayout.class);
    target.selected_num_relative = Utils.findRequiredViewAsType(source, R.id.selected_num_relative, "field 'selected_num_relative'", RelativeLayout.class);
    target.selected_num_text = Utils.findRequiredViewAsType(source, R.id.selected_num_text, "field 'selected_num_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tablayout = null;
    target.viewPager = null;
    target.filetype_relative = null;
    target.selected_num_relative = null;
    target.selected_num_text = null;

    this.target = null;
  }
}
