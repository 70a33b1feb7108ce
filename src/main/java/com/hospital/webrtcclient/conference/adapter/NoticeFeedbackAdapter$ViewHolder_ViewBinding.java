/*
 * Connects NoticeFeedbackAdapter.ViewHolder fields to the views of a feedback row for ButterKnife.
 * ButterKnife.bind(holder, view), called in the holder's constructor, finds this class by name and
 * calls its constructor. Each field is looked up by id in the row and cast to the expected type.
 * findRequiredViewAsType throws when an id is absent or a view has another type, so the layout
 * must contain all eight views. unbind clears the fields and the stored holder.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.CircleImageView;

public class NoticeFeedbackAdapter$ViewHolder_ViewBinding<T extends NoticeFeedbackAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null by unbind, which then tells a second unbind call to throw IllegalStateException
   * instead of clearing again.
   */
  protected T target;

  @UiThread
  public NoticeFeedbackAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_user_photo = Utils.findRequiredViewAsType(source, R.id.tv_user_photo, "field 'tv_user_photo'", TextView.class);
    target.name_text = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'name_text'", TextView.class);
    target.contact_head_img = Utils.findRequiredViewAsType(source, R.id.contact_head_img, "field 'contact_head_img'", CircleImageView.class);
    target.user_type = Utils.findRequiredViewAsType(source, R.id.user_type, "field 'user_type'", TextView.class);
    target.address_text = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'address_text'", TextView.class);
    target.time_text = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'time_text'", TextView.class);
    target.notice_again_text = Utils.findRequiredViewAsType(source, R.id.notice_again_text, "field 'notice_again_text'", TextView.class);
    target.count_down_text = Utils.findRequiredViewAsType(source, R.id.count_down_text, "field 'count_down_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_user_photo = null;
    target.name_text = null;
    target.contact_head_img = null;
    target.user_type = null;
    target.address_text = null;
    target.time_text = null;
    target.notice_again_text = null;
    target.count_down_text = null;

    this.target = null;
  }
}
