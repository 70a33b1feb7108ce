/*
 * Fills the share fragment's view fields when constructed and clears them on unbind, in
 * ButterKnife's binding style. The constructor looks up five views in the source layout, each
 * required and cast to its field's type, and unbind nulls the same five fields and then drops the
 * target.
 */
package com.hospital.webrtcclient.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MyShareFragment_ViewBinding<T extends MyShareFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MyShareFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the source layout or the view is not
    // of the requested type, so the fragment's layout must contain all five ids.
    target.filetype_relative = Utils.findRequiredViewAsType(source, R.id.filetype_relative, "field 'filetype_relative'", RelativeLayout.class);
    target.filetype_tv = Utils.findRequiredViewAsType(source, R.id.filetype_tv, "field 'filetype_tv'", TextView.class);
    target.share_file_listview = Utils.findRequiredViewAsType(source, R.id.share_file_list, "field 'share_file_listview'", ListView.class);
    target.arrow_down_iv = Utils.findRequiredViewAsType(source, R.id.arrow_down_iv, "field 'arrow_down_iv'", ImageView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the target reference is cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.filetype_relative = null;
    target.filetype_tv = null;
    target.share_file_listview = null;
    target.arrow_down_iv = null;
    target.smartRefreshLayout = null;

    this.target = null;
  }
}
