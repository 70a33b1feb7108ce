/*
 * Wires RegisterActivity's views and listeners when it is constructed and tears them down in
 * unbind. The constructor looks up each required view in the source, casts it to the field's type
 * and stores it on the target. It then attaches listeners that forward to the target's
 * onCheckedChanged and onClick. unbind nulls the same fields and detaches the same listeners.
 * Construction must follow layout inflation, and unbind may run only once, because a second call
 * throws.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;

/**
 * Butter Knife binding for RegisterActivity, as the annotation processor writes it from the
 * activity's @BindView, @OnClick and @OnCheckedChanged annotations.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * Cleared by unbind; null afterwards is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the checked-change listener without looking the view up again.
   */
  private View protocolCheckView;
  private View[] clickViews;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once when the id is absent from the layout or the view has
    // another type; the quoted text names the field in that failure.
    target.phone_number_edit = Utils.findRequiredViewAsType(source, R.id.phone_number_edit, "field 'phone_number_edit'", EditText.class);
    target.validate_code_edit = Utils.findRequiredViewAsType(source, R.id.validate_code_edit, "field 'validate_code_edit'", EditText.class);
    // The checkbox is looked up once as a plain View and then cast, because the same view serves
    // both the field and the listener below.
    View view = Utils.findRequiredView(source, R.id.protocol_check, "field 'protocolCheck' and method 'onCheckedChanged'");
    target.protocolCheck = Utils.castView(view, R.id.protocol_check, "field 'protocolCheck'", CheckBox.class);
    protocolCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // protocolText, show_image, check_code_button and next_btn only get their fields here; their
    // click listeners are attached in the loop below.
    target.protocolText = Utils.findRequiredViewAsType(source, R.id.protocol_text, "field 'protocolText' and method 'onClick'", TextView.class);
    target.password_edit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'password_edit'", ClearEditText.class);
    target.show_image = Utils.findRequiredViewAsType(source, R.id.show_image, "field 'show_image' and method 'onClick'", ImageView.class);
    target.check_code_button = Utils.findRequiredViewAsType(source, R.id.check_code_button, "field 'check_code_button' and method 'onClick'", Button.class);
    target.next_btn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'next_btn' and method 'onClick'", Button.class);

    // Seven ids get the click forwarder. back_img, contact_customer_text and txt_live_agreement
    // have no field and are bound only for clicks, so the activity's onClick must handle all seven
    // ids.
    int[] ids = {R.id.back_img, R.id.contact_customer_text, R.id.protocol_text, R.id.show_image,
        R.id.check_code_button, R.id.next_btn, R.id.txt_live_agreement};
    clickViews = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'onClick'");
      // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
      // double tap on next_btn or check_code_button reaches onClick once.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields drops its references to the views; the activity must not use
    // these fields after unbind.
    target.phone_number_edit = null;
    target.validate_code_edit = null;
    target.protocolCheck = null;
    target.protocolText = null;
    target.password_edit = null;
    target.show_image = null;
    target.check_code_button = null;
    target.next_btn = null;

    ((CompoundButton) protocolCheckView).setOnCheckedChangeListener(null);
    protocolCheckView = null;
    // Detaching each click listener removes the path from the view back to the target through the
    // anonymous listener.
    for (View v : clickViews) {
      v.setOnClickListener(null);
    }
    clickViews = null;

    // Cleared last, so the null check at the top rejects any later unbind.
    this.target = null;
  }
}
