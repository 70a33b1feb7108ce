/*
 * Connects a fragment's two public view fields to the refresh layout and list view in its inflated
 * layout, then clears them on unbind. The required-view lookups throw when an id is absent or
 * names a view of another type, so the layout must contain both.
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

public class RefuseFeedbackFragment_ViewBinding<T extends RefuseFeedbackFragment> implements Unbinder {
    protected T target;

    @UiThread
    public RefuseFeedbackFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mySmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'mySmartRefreshLayout'", SmartRefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.mylistview, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind again after a successful unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mySmartRefreshLayout = null;
        target.mListView = null;

        this.target = null;
    }
}
