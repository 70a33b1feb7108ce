/*
 * Connects the view fields of NewIndexActivity to views found under a layout root, and releases
 * them again. The constructor looks up each id under the given source view and stores the result
 * in the target's matching field, casting to a concrete type where the field needs one. unbind
 * sets the same fields back to null and then drops the target. Construct on the UI thread after
 * the layout is inflated, and call unbind at most once per binding.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.ui.MyListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class NewIndexActivity_ViewBinding<T extends NewIndexActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, so null means the bindings are
   * already released.
   */
  protected T target;

  /**
   * Must run on the UI thread after the layout holding every id below exists.
   */
  @UiThread
  public NewIndexActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and puts
    // the quoted description in the message, so a layout lacking any of these ids fails here at
    // construction.
    target.head_image = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'head_image'", CircleImageView.class);
    target.name_text = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'name_text'", TextView.class);
    target.head_text = Utils.findRequiredViewAsType(source, R.id.head_text, "field 'head_text'", TextView.class);
    target.conf_num_text = Utils.findRequiredViewAsType(source, R.id.conf_num_text, "field 'conf_num_text'", TextView.class);
    // These views are looked up without a type check, so the activity's fields only need to accept
    // a plain View.
    target.portable_meeting_btn = Utils.findRequiredView(source, R.id.portable_meeting_btn, "field 'portable_meeting_btn'");
    target.immediately_meeting_btn = Utils.findRequiredView(source, R.id.immediately_meeting_btn, "field 'immediately_meeting_btn'");
    target.date_meeting_btn = Utils.findRequiredView(source, R.id.date_meeting_btn, "field 'date_meeting_btn'");
    target.join_meeting_btn = Utils.findRequiredView(source, R.id.join_meeting_btn, "field 'join_meeting_btn'");
    target.phone_book_btn = Utils.findRequiredView(source, R.id.phone_book_btn, "field 'phone_book_btn'");
    target.doc_btn = Utils.findRequiredView(source, R.id.doc_btn, "field 'doc_btn'");
    // The field conf_lv is filled from the id event_lv, so renaming either the field or the id
    // must keep this pairing.
    target.conf_lv = Utils.findRequiredViewAsType(source, R.id.event_lv, "field 'conf_lv'", MyListView.class);
    target.float_btn = Utils.findRequiredViewAsType(source, R.id.float_btn, "field 'float_btn'", FloatingActionButton.class);
    target.arrow_image = Utils.findRequiredViewAsType(source, R.id.arrow_image, "field 'arrow_image'", ImageView.class);
    target.all_text = Utils.findRequiredViewAsType(source, R.id.all_text, "field 'all_text'", TextView.class);
    target.no_event_image = Utils.findRequiredViewAsType(source, R.id.no_event_image, "field 'no_event_image'", ImageView.class);
    target.no_event_text = Utils.findRequiredViewAsType(source, R.id.no_event_text, "field 'no_event_text'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.v_scan = Utils.findRequiredViewAsType(source, R.id.v_scan, "field 'v_scan'", ImageView.class);
    target.v_meeting_list = Utils.findRequiredView(source, R.id.v_meeting_list, "field 'v_meeting_list'");
    target.scan_viewgroup = Utils.findRequiredView(source, R.id.scan_viewgroup, "field 'scan_viewgroup'");
    target.v_tenantname = Utils.findRequiredViewAsType(source, R.id.v_tenantname, "field 'v_tenantname'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after the target is gone, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the activity drop its references to the views.
    target.head_image = null;
    target.name_text = null;
    target.head_text = null;
    target.conf_num_text = null;
    target.portable_meeting_btn = null;
    target.immediately_meeting_btn = null;
    target.date_meeting_btn = null;
    target.join_meeting_btn = null;
    target.phone_book_btn = null;
    target.doc_btn = null;
    target.conf_lv = null;
    target.float_btn = null;
    target.arrow_image = null;
    target.all_text = null;
    target.no_event_image = null;
    target.no_event_text = null;
    target.refreshLayout = null;
    target.v_scan = null;
    target.v_meeting_list = null;
    target.scan_viewgroup = null;
    target.v_tenantname = null;

    // After this the binding object is spent and cannot be reused.
    this.target = null;
  }
}
