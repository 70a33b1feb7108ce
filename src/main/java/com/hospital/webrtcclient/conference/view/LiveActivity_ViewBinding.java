/*
 * Binds the views of LiveActivity's layout into that activity's public fields and later clears
 * them again. The constructor looks up each id under the given source view and stores the result
 * on the target, so it has to run after the layout is inflated. unbind reverses every assignment
 * and drops the target reference, which makes a second unbind fail. No click listeners are set
 * here.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ToggleButton;

public class LiveActivity_ViewBinding<T extends LiveActivity> implements Unbinder {
  /**
   * Activity whose fields are filled in. It is held until unbind so the same instance can be
   * cleared, and it is nulled there to mark the binding as spent.
   */
  protected T target;

  /**
   * Must run on the UI thread. Each required lookup throws IllegalStateException, with the quoted
   * field description in its message, when the id is absent from source. A layout missing any of
   * these ids therefore fails here rather than later with a null field.
   */
  @UiThread
  public LiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ready_view, end_view, back_button, content_type_relative, pay_type_viewgroup and add_img
    // come from plain findRequiredView, so no class check is made for them and their fields must
    // accept a View.
    target.ready_view = Utils.findRequiredView(source, R.id.ready_view, "field 'ready_view'");
    target.end_view = Utils.findRequiredView(source, R.id.end_view, "field 'end_view'");
    target.back_button = Utils.findRequiredView(source, R.id.back_button, "field 'back_button'");
    // findRequiredViewAsType also casts the found view and throws when it is not of the given
    // class, for example if title_text were an ImageView in the layout.
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    // Field and id names differ here: ok_btn is bound to R.id.ok_text, so a rename in the layout
    // or the activity must keep this pairing.
    target.ok_btn = Utils.findRequiredViewAsType(source, R.id.ok_text, "field 'ok_btn'", TextView.class);
    target.warm_up_img = Utils.findRequiredViewAsType(source, R.id.warm_up_img, "field 'warm_up_img'", ImageView.class);
    target.live_title_text1 = Utils.findRequiredViewAsType(source, R.id.live_title_text1, "field 'live_title_text1'", EditText.class);
    target.content_type_relative = Utils.findRequiredView(source, R.id.content_type_relative, "field 'content_type_relative'");
    target.live_content_edit = Utils.findRequiredViewAsType(source, R.id.live_content_edit, "field 'live_content_edit'", EditText.class);
    target.content_type_text = Utils.findRequiredViewAsType(source, R.id.content_type_text, "field 'content_type_text'", TextView.class);
    target.pay_type_viewgroup = Utils.findRequiredView(source, R.id.pay_type_viewgroup, "field 'pay_type_viewgroup'");
    target.pay_type_text = Utils.findRequiredViewAsType(source, R.id.pay_type_text, "field 'pay_type_text'", TextView.class);
    target.pay_type_img = Utils.findRequiredViewAsType(source, R.id.pay_type_img, "field 'pay_type_img'", ImageView.class);
    target.live_password = Utils.findRequiredViewAsType(source, R.id.live_password, "field 'live_password'", EditText.class);
    target.playback_togbtn = Utils.findRequiredViewAsType(source, R.id.playback_togbtn, "field 'playback_togbtn'", ToggleButton.class);
    // As with ok_btn, live_delete_btn reads R.id.live_delete_text rather than an id of its own
    // name.
    target.live_delete_btn = Utils.findRequiredViewAsType(source, R.id.live_delete_text, "field 'live_delete_btn'", TextView.class);
    target.live_title_text = Utils.findRequiredViewAsType(source, R.id.live_title_text, "field 'live_title_text'", TextView.class);
    target.live_status_text = Utils.findRequiredViewAsType(source, R.id.live_status_text, "field 'live_status_text'", TextView.class);
    target.time_text = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'time_text'", TextView.class);
    target.time2_text = Utils.findRequiredViewAsType(source, R.id.time2_text, "field 'time2_text'", TextView.class);
    target.type_text = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'type_text'", TextView.class);
    target.live_content = Utils.findRequiredViewAsType(source, R.id.live_content, "field 'live_content'", TextView.class);
    target.delete_live_btn = Utils.findRequiredViewAsType(source, R.id.delete_live_btn, "field 'delete_live_btn'", TextView.class);
    target.playback_btn = Utils.findRequiredViewAsType(source, R.id.playback_btn, "field 'playback_btn'", TextView.class);
    target.add_img = Utils.findRequiredView(source, R.id.add_img, "field 'add_img'");
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", GridView.class);
    target.live_endbtn_group = Utils.findRequiredViewAsType(source, R.id.live_endbtn_group, "field 'live_endbtn_group'", ViewGroup.class);
    target.v_img_content = Utils.findRequiredViewAsType(source, R.id.v_img_content, "field 'v_img_content'", LinearLayout.class);
  }

  /**
   * Clears every field the constructor set, so the activity no longer holds the views after
   * teardown. Call it once only, because the target check throws IllegalStateException on a second
   * call.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ready_view = null;
    target.end_view = null;
    target.back_button = null;
    target.title_text = null;
    target.ok_btn = null;
    target.warm_up_img = null;
    target.live_title_text1 = null;
    target.content_type_relative = null;
    target.live_content_edit = null;
    target.content_type_text = null;
    target.pay_type_viewgroup = null;
    target.pay_type_text = null;
    target.pay_type_img = null;
    target.live_password = null;
    target.playback_togbtn = null;
    target.live_delete_btn = null;
    target.live_title_text = null;
    target.live_status_text = null;
    target.time_text = null;
    target.time2_text = null;
    target.type_text = null;
    target.live_content = null;
    target.delete_live_btn = null;
    target.playback_btn = null;
    target.add_img = null;
    target.gridview = null;
    target.live_endbtn_group = null;
    target.v_img_content = null;

    // Dropping the target last both releases the activity and arms the already-cleared check
    // above.
    this.target = null;
  }
}
