/*
 * Binds the pager, the back and delete icons and the page counter of LiveImgActivity into its
 * public fields, and unbind clears them again.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;

public class LiveImgActivity_ViewBinding<T extends LiveImgActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws IllegalStateException when the id is missing from source or the view is not
   * of the stated class.
   */
  @UiThread
  public LiveImgActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.img_viewpager, "field 'viewPager'", ViewPager.class);
    target.back_btn = Utils.findRequiredViewAsType(source, R.id.back_img, "field 'back_btn'", ImageView.class);
    target.delete_btn = Utils.findRequiredViewAsType(source, R.id.delete_img, "field 'delete_btn'", ImageView.class);
    target.page_text = Utils.findRequiredViewAsType(source, R.id.page_text, "field 'page_text'", TextView.class);
  }

  /**
   * Nulls the four fields and the target; a second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.back_btn = null;
    target.delete_btn = null;
    target.page_text = null;

    this.target = null;
  }
}
