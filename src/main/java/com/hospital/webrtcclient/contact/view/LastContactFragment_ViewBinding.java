/*
 * Binds the recent-contacts fragment's seven views by id and routes item clicks on the company
 * list to the fragment's onItemClick. The company list view is also kept in listItemView so unbind
 * can remove the click listener it set, as well as clearing every bound field and the fragment
 * reference. unbind must follow the constructor and may run only once.
 */
package com.hospital.webrtcclient.contact.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yydcdut.sdlv.SlideAndDragListView;

public class LastContactFragment_ViewBinding<T extends LastContactFragment> implements Unbinder {
    protected T target;

    private View listItemView;

    @UiThread
    public LastContactFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mSmartrefresh = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSmartrefresh'", SmartRefreshLayout.class);
        // One lookup serves both the field and the click listener, and the error text names both,
        // so a missing view reports everything that depended on it.
        View view = Utils.findRequiredView(source, R.id.company_contact_list, "field 'mContactListView' and method 'onItemClick'");
        target.mContactListView = Utils.castView(view, R.id.company_contact_list, "field 'mContactListView'", ListView.class);
        // Kept so unbind can detach the listener that is set just below.
        listItemView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Passes the click arguments unchanged to the fragment.
                target.onItemClick(parent, itemView, position, id);
            }
        });
        target.contactperson_listview = Utils.findRequiredViewAsType(source, R.id.person_contact_list, "field 'contactperson_listview'", SlideAndDragListView.class);
        target.mSideBar = Utils.findRequiredViewAsType(source, R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
        target.mFirstText = Utils.findRequiredViewAsType(source, R.id.first_letter_text, "field 'mFirstText'", TextView.class);
        target.mNoDataText = Utils.findRequiredViewAsType(source, R.id.nodata_text, "field 'mNoDataText'", TextView.class);
        target.mSelectedNumText = Utils.findRequiredViewAsType(source, R.id.selected_person_num_text, "field 'mSelectedNumText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSmartrefresh = null;
        target.mContactListView = null;
        target.contactperson_listview = null;
        target.mSideBar = null;
        target.mFirstText = null;
        target.mNoDataText = null;
        target.mSelectedNumText = null;

        ((AdapterView<?>) listItemView).setOnItemClickListener(null);
        // With the listener removed just above, later clicks no longer reach the fragment whose
        // fields are now null, and the stored view is released.
        listItemView = null;

        this.target = null;
    }
}
