/*
 * Binds LivePayTypeActivity's title and pay group fields and routes clicks on the pay group and
 * the back button to its onClick. The clicked views are kept so unbind can remove their listeners.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;

public class LivePayTypeActivity_ViewBinding<T extends LivePayTypeActivity> implements Unbinder {
  protected T target;

  private View livePayViewgroupView;

  /**
   * back_button has no field on the activity, so this is the only reference used to detach its
   * listener in unbind.
   */
  private View backButtonView;

  @UiThread
  public LivePayTypeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.live_pay_viewgroup, "field 'live_pay_viewgroup' and method 'onClick'");
    target.live_pay_viewgroup = Utils.castView(view, R.id.live_pay_viewgroup, "field 'live_pay_viewgroup'", ViewGroup.class);
    livePayViewgroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_text = null;
    target.live_pay_viewgroup = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity.
    livePayViewgroupView.setOnClickListener(null);
    livePayViewgroupView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
