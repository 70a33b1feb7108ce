/*
 * Binds the fragment's list and refresh layout from the inflated view when constructed, failing if
 * either id is missing. unbind clears both fields and the target, and a second call throws.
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

public class MyPersonalDocumentFragment_ViewBinding<T extends MyPersonalDocumentFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MyPersonalDocumentFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.document_listview = Utils.findRequiredViewAsType(source, R.id.document_list, "field 'document_listview'", ListView.class);
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mysmartrefreshlayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so calling it again fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.document_listview = null;
        target.smartRefreshLayout = null;
    }
}
