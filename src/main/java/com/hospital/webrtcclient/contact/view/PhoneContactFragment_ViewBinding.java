/*
 * Binds PhoneContactFragment's view fields to views found by id in a source view, wires list item
 * clicks to the fragment's onItemClick, and undoes both in unbind. The binding keeps the fragment
 * and the clicked list view so unbind can clear them; after unbind the instance cannot be used
 * again.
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

public class PhoneContactFragment_ViewBinding<T extends PhoneContactFragment> implements
        Unbinder {
    protected T target;

    private View contactListView;

    @UiThread
    public PhoneContactFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mSmartrefresh = Utils.findRequiredViewAsType(source,
                R.id.refreshLayout, "field 'mSmartrefresh'", SmartRefreshLayout.class);
        View view = Utils.findRequiredView(source,
                R.id.company_contact_list,
                "field 'mContactListView' and method 'onItemClick'");
        target.mContactListView = Utils.castView(view,
                R.id.company_contact_list, "field 'mContactListView'",
                ListView.class);
        // Kept so unbind can remove the click listener from the same view after the fragment's
        // field is nulled.
        this.contactListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onItemClick(parent, itemView, position, id);
            }
        });
        target.contactperson_listview = Utils.findRequiredViewAsType(
                source,
                R.id.person_contact_list,
                "field 'contactperson_listview'", SlideAndDragListView.class);
        target.mSideBar = Utils.findRequiredViewAsType(source,
                R.id.letters_sidebar, "field 'mSideBar'", SideBar.class);
        target.mFirstText = Utils.findRequiredViewAsType(source,
                R.id.first_letter_text, "field 'mFirstText'", TextView.class);
        target.mNoDataText = Utils.findRequiredViewAsType(source,
                R.id.nodata_text, "field 'mNoDataText'", TextView.class);
        target.mSelectedNumText = Utils.findRequiredViewAsType(source,
                R.id.selected_person_num_text, "field 'mSelectedNumText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException(
                "Bindings already cleared.");

        target.mSmartrefresh = null;
        target.mContactListView = null;
        target.contactperson_listview = null;
        target.mSideBar = null;
        target.mFirstText = null;
        target.mNoDataText = null;
        target.mSelectedNumText = null;

        ((AdapterView<?>) contactListView).setOnItemClickListener(null);
        this.contactListView = null;
        this.target = null;
    }
}
