/*
 * The constructor finds the refresh layout and list view in the inflated view and stores them in
 * the fragment's fields. unbind nulls both fields and its own target, so calling it a second time
 * throws IllegalStateException.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class JoinFeedbackFragment_ViewBinding<T extends JoinFeedbackFragment> implements Unbinder {
  protected T target;

  @UiThread
  public JoinFeedbackFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the requested type, naming the quoted
    // field in the message.
    target.mySmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'mySmartRefreshLayout'", SmartRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mylistview, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySmartRefreshLayout = null;
    target.mListView = null;
  }
}
