/*
 * Binds the views of a MeetingLoginFixedActivity layout to the activity's public fields, and
 * clears them again later. The constructor looks up twenty views under a source View and stores
 * each one in its matching target field, casting it where a concrete type is needed. unbind nulls
 * the same twenty fields and then drops the target reference. The two calls must run in that
 * order, and unbind may run only once, since a second call finds target null and throws.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.ToggleButton;

/**
 * Generic over T, so a subclass of MeetingLoginFixedActivity is bound through the same field
 * assignments.
 */
public class MeetingLoginFixedActivity_ViewBinding<T extends MeetingLoginFixedActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; a null value here is how unbind knows
   * it has already run.
   */
  protected T target;

  @UiThread
  public MeetingLoginFixedActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails through Utils if the id is missing under source; the quoted field name is
    // the text used in that failure, and the AsType form also casts to the given class.
    target.back_image = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'back_image'", ImageView.class);
    target.app_enter_text = Utils.findRequiredViewAsType(source, R.id.app_enter_text, "field 'app_enter_text'", TextView.class);
    // The line views are stored as plain View, so only the id lookup applies, with no cast.
    target.app_enter_line = Utils.findRequiredView(source, R.id.app_enter_line, "field 'app_enter_line'");
    target.sip_enter_text = Utils.findRequiredViewAsType(source, R.id.sip_enter_text, "field 'sip_enter_text'", TextView.class);
    target.sip_enter_line = Utils.findRequiredView(source, R.id.sip_enter_line, "field 'sip_enter_line'");
    target.appjoin_view = Utils.findRequiredView(source, R.id.appjoin_view, "field 'appjoin_view'");
    target.meeting_number_edit = Utils.findRequiredViewAsType(source, R.id.meeting_number_edit, "field 'meeting_number_edit'", ClearEditText.class);
    target.meeting_name_edit = Utils.findRequiredViewAsType(source, R.id.meeting_name_edit, "field 'meeting_name_edit'", ClearEditText.class);
    target.login_button = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'login_button'", Button.class);
    target.microphone_toggle = Utils.findRequiredViewAsType(source, R.id.microphone_toggle, "field 'microphone_toggle'", ToggleButton.class);
    target.camera_toggle = Utils.findRequiredViewAsType(source, R.id.camera_toggle, "field 'camera_toggle'", ToggleButton.class);
    target.sip_join_view = Utils.findRequiredView(source, R.id.sip_join_view, "field 'sip_join_view'");
    target.meeting_number_sip_edit = Utils.findRequiredViewAsType(source, R.id.meeting_number_sip_edit, "field 'meeting_number_sip_edit'", ClearEditText.class);
    target.meeting_pin_edit = Utils.findRequiredViewAsType(source, R.id.meeting_pin_edit, "field 'meeting_pin_edit'", ClearEditText.class);
    target.sip_edit = Utils.findRequiredViewAsType(source, R.id.sip_edit, "field 'sip_edit'", ClearEditText.class);
    target.show_image = Utils.findRequiredViewAsType(source, R.id.show_image, "field 'show_image'", ImageView.class);
    target.choose_address = Utils.findRequiredViewAsType(source, R.id.choose_address, "field 'choose_address'", TextView.class);
    target.history_image = Utils.findRequiredViewAsType(source, R.id.history_image, "field 'history_image'", ImageView.class);
    target.login_sip_button = Utils.findRequiredViewAsType(source, R.id.login_sip_button, "field 'login_sip_button'", Button.class);
    target.call_notice_text = Utils.findRequiredViewAsType(source, R.id.call_notice_text, "field 'call_notice_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards a repeated call: the binding keeps no other record, so using it after unbind raises
    // IllegalStateException rather than writing into a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields lets the views and their context be collected while the activity
    // object itself may still be referenced.
    target.back_image = null;
    target.app_enter_text = null;
    target.app_enter_line = null;
    target.sip_enter_text = null;
    target.sip_enter_line = null;
    target.appjoin_view = null;
    target.meeting_number_edit = null;
    target.meeting_name_edit = null;
    target.login_button = null;
    target.microphone_toggle = null;
    target.camera_toggle = null;
    target.sip_join_view = null;
    target.meeting_number_sip_edit = null;
    target.meeting_pin_edit = null;
    target.sip_edit = null;
    target.show_image = null;
    target.choose_address = null;
    target.history_image = null;
    target.login_sip_button = null;
    target.call_notice_text = null;

    // Nulled last, so the guard above trips on any later call.
    this.target = null;
  }
}
