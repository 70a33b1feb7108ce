/*
 * Assigns the refresh layout and the list view of a fragment's inflated view to its two public
 * fields, then clears them on unbind. The required-view lookups throw when an id is missing or
 * names a view of another type, so the layout must contain both ids.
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

public class ProvisionalFeedbackFragment_ViewBinding<T extends ProvisionalFeedbackFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ProvisionalFeedbackFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mySmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'mySmartRefreshLayout'", SmartRefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.mylistview, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mySmartRefreshLayout = null;
        target.mListView = null;

        this.target = null;
    }
}
