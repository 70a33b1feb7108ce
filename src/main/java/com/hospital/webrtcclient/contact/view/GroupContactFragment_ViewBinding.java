/*
 * Looks up five views in a fragment's layout by id and stores each one in the fragment field of
 * the same name. Every lookup is required, so a missing id or a view of the wrong type fails while
 * binding instead of later. The binder keeps the fragment in target until unbind clears the fields
 * again.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;

public class GroupContactFragment_ViewBinding<T extends GroupContactFragment> implements Unbinder {
    protected T target;

    @UiThread
    public GroupContactFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mSmartrefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartrefresh'", SmartRefreshLayout.class);
        target.mContactListView = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'mContactListView'", SlideAndDragListView.class);
        target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
        target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
        target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSmartrefresh = null;
        target.mContactListView = null;
        target.mSideBar = null;
        target.mFirstText = null;
        target.mNoDataText = null;

        // Dropping the fragment reference lets it be collected and marks this binder as used up.
        this.target = null;
    }
}
