/*
 * Connects MyRecordVideoFragment's two annotated view fields to views in the inflated layout. The
 * constructor looks each id up in the root view and assigns the result to the fragment, and unbind
 * sets the fields back to null and drops the target.
 */
package com.hospital.webrtcclient.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MyRecordVideoFragment_ViewBinding<T extends MyRecordVideoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MyRecordVideoFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if either view is missing or has the wrong type; the field name appears in the error
    // message.
    target.video_listview = Utils.findRequiredViewAsType(source, R.id.video_list, "field 'video_listview'", ListView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.video_listview = null;
    target.smartRefreshLayout = null;

    this.target = null;
  }
}
