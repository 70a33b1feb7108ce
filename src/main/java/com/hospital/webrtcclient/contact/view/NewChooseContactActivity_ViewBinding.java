/*
 * Wires NewChooseContactActivity's views and clicks. The constructor looks up each required view
 * in the source layout, fills the target's five view fields, and gives each of the five clickable
 * views a debouncing listener that forwards to target.onClick. The kept View references let unbind
 * detach those listeners later. unbind clears the target's fields and its own references, and a
 * second call throws because target is then null.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.MyViewPager;

public class NewChooseContactActivity_ViewBinding<T extends NewChooseContactActivity> implements Unbinder {
  /**
   * Cleared at the end of unbind, which makes it the guard against unbinding twice.
   */
  protected T target;

  /**
   * These five references exist only so unbind can remove the listeners attached in the
   * constructor.
   */
  private View viewBackImage;

  private View viewSelectedPersonNum;

  private View viewOkText;

  private View viewWriteRelative;

  private View viewSearchLinear;

  @UiThread
  public NewChooseContactActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Every lookup is the required kind, and the description string names the field or method for
    // the error raised if the id is missing.
    target.mTitleView = Utils.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.contact_tablayour, "field 'mTablayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.contact_viewpager, "field 'mViewPager'", MyViewPager.class);
    // One lookup serves both the field and the click binding. castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.selected_person_num_text, "field 'select_num_textview' and method 'onClick'");
    target.select_num_textview = Utils.castView(view, R.id.selected_person_num_text, "field 'select_num_textview'", TextView.class);
    viewSelectedPersonNum = view;
    // All five listeners call the same target.onClick, which chooses the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_text, "field 'ok_text' and method 'onClick'");
    target.ok_text = Utils.castView(view, R.id.ok_text, "field 'ok_text'", TextView.class);
    viewOkText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These three views get click handling only; no field on the target holds them.
    view = Utils.findRequiredView(source, R.id.back_image, "method 'onClick'");
    viewBackImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_relative, "method 'onClick'");
    viewWriteRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_linear, "method 'onClick'");
    viewSearchLinear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After one unbind, target is null, so a repeated call fails here instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mTablayout = null;
    target.mViewPager = null;
    target.select_num_textview = null;
    target.ok_text = null;

    // Removing the listeners drops the anonymous listeners that reference target.
    viewSelectedPersonNum.setOnClickListener(null);
    viewSelectedPersonNum = null;
    viewOkText.setOnClickListener(null);
    viewOkText = null;
    viewBackImage.setOnClickListener(null);
    viewBackImage = null;
    viewWriteRelative.setOnClickListener(null);
    viewWriteRelative = null;
    viewSearchLinear.setOnClickListener(null);
    viewSearchLinear = null;

    // Set last, so the guard above only trips once all fields and listeners have been cleared.
    this.target = null;
  }
}
