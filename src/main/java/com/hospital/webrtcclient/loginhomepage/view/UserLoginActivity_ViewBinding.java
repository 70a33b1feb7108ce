/*
 * Wires the views of a UserLoginActivity layout into the activity's fields through ButterKnife.
 * The constructor looks up each required view in the source view and casts it to its field type.
 * Eleven of the views also get a debounced click listener that forwards to the target's single
 * onClick. Each of those eleven is also kept in a private field, so unbind can detach its
 * listener. The unbind method nulls all sixteen target fields and those eleven views, so one
 * binding can be unbound exactly once.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;

public class UserLoginActivity_ViewBinding<T extends UserLoginActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null value marks the binding as
   * already released.
   */
  protected T target;

  private View backImgView;
  private View addressLoginTextView;
  private View phoneLoginTextView;
  private View registerTextView;
  private View privateLoginTextView;
  private View showImageView;
  private View checkCodeButtonView;
  private View forgetTextView;
  private View loginButtonView;
  private View historyImageView;
  private View arrowImageView;

  @UiThread
  public UserLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Every clickable view follows the same three steps: find and cast it into the target field,
    // remember it for unbind, then attach a listener. The target's onClick must dispatch on the
    // clicked view's id, because all eleven listeners call the same method.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'back_img' and method 'onClick'");
    target.back_img = Utils.castView(view, R.id.back_img, "field 'back_img'", ImageView.class);
    backImgView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before doClick runs, so a double tap
    // does not fire onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.address_login_text, "field 'address_login_text' and method 'onClick'");
    target.address_login_text = Utils.castView(view, R.id.address_login_text, "field 'address_login_text'", TextView.class);
    addressLoginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_login_text, "field 'phone_login_text' and method 'onClick'");
    target.phone_login_text = Utils.castView(view, R.id.phone_login_text, "field 'phone_login_text'", TextView.class);
    phoneLoginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_text, "field 'register_text' and method 'onClick'");
    target.register_text = Utils.castView(view, R.id.register_text, "field 'register_text'", TextView.class);
    registerTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.private_login_text, "field 'private_login_text' and method 'onClick'");
    target.private_login_text = Utils.castView(view, R.id.private_login_text, "field 'private_login_text'", TextView.class);
    privateLoginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These five views are only looked up and cast. They get no listener and no private reference,
    // so unbind only nulls their target fields.
    target.company_edit = Utils.findRequiredViewAsType(source, R.id.company_edit, "field 'company_edit'", ClearEditText.class);
    target.company_relative = Utils.findRequiredViewAsType(source, R.id.company_relative, "field 'company_relative'", RelativeLayout.class);
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.username_edit, "field 'usernameEdit'", ClearEditText.class);
    target.area_code = Utils.findRequiredViewAsType(source, R.id.area_code, "field 'area_code'", TextView.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.show_image, "field 'showImage' and method 'onClick'");
    target.showImage = Utils.castView(view, R.id.show_image, "field 'showImage'", ImageView.class);
    showImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_code_button, "field 'check_code_button' and method 'onClick'");
    target.check_code_button = Utils.castView(view, R.id.check_code_button, "field 'check_code_button'", Button.class);
    checkCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The target field is named forgetText, but the layout id it binds is pwd_find_edit.
    view = Utils.findRequiredView(source, R.id.pwd_find_edit, "field 'forgetText' and method 'onClick'");
    target.forgetText = Utils.castView(view, R.id.pwd_find_edit, "field 'forgetText'", TextView.class);
    forgetTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onClick'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_image, "field 'history_image' and method 'onClick'");
    target.history_image = Utils.castView(view, R.id.history_image, "field 'history_image'", ImageView.class);
    historyImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.arrow_image, "field 'arrow_image' and method 'onClick'");
    target.arrow_image = Utils.castView(view, R.id.arrow_image, "field 'arrow_image'", ImageView.class);
    arrowImageView = view;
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
    // A second call finds target already null and throws, because the last step below clears it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the activity's view fields so they no longer point at the detached view hierarchy.
    target.back_img = null;
    target.address_login_text = null;
    target.phone_login_text = null;
    target.register_text = null;
    target.private_login_text = null;
    target.company_edit = null;
    target.company_relative = null;
    target.usernameEdit = null;
    target.area_code = null;
    target.passwordEdit = null;
    target.showImage = null;
    target.check_code_button = null;
    target.forgetText = null;
    target.loginButton = null;
    target.history_image = null;
    target.arrow_image = null;

    // Removes each listener before dropping the reference. Each anonymous listener captures the
    // final target, so a listener left in place would keep the activity reachable from the view.
    backImgView.setOnClickListener(null);
    backImgView = null;
    addressLoginTextView.setOnClickListener(null);
    addressLoginTextView = null;
    phoneLoginTextView.setOnClickListener(null);
    phoneLoginTextView = null;
    registerTextView.setOnClickListener(null);
    registerTextView = null;
    privateLoginTextView.setOnClickListener(null);
    privateLoginTextView = null;
    showImageView.setOnClickListener(null);
    showImageView = null;
    checkCodeButtonView.setOnClickListener(null);
    checkCodeButtonView = null;
    forgetTextView.setOnClickListener(null);
    forgetTextView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    historyImageView.setOnClickListener(null);
    historyImageView = null;
    arrowImageView.setOnClickListener(null);
    arrowImageView = null;

    // Cleared last, which arms the already-cleared check above for any later call.
    this.target = null;
  }
}
