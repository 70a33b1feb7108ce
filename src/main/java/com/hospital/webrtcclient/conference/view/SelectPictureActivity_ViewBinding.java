/*
 * Assigns four views of an inflated layout to the public fields of a SelectPictureActivity: the
 * title and OK text views, the back button and the picture grid. unbind clears those fields again.
 * Typed lookups throw if an id is missing or names a view of another class, so the layout must
 * provide all four.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;

public class SelectPictureActivity_ViewBinding<T extends SelectPictureActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SelectPictureActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
        target.ok_text = Utils.findRequiredViewAsType(source, R.id.ok_text, "field 'ok_text'", TextView.class);
        // The back button is looked up as a plain View, so any view class is accepted for this id.
        target.back_button = Utils.findRequiredView(source, R.id.back_button, "field 'back_button'");
        target.pictureRecyclerView = Utils.findRequiredViewAsType(source, R.id.picture_rcview, "field 'pictureRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind can succeed only once; a second call throws because target was set to null the
        // first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title_text = null;
        target.ok_text = null;
        target.back_button = null;
        target.pictureRecyclerView = null;

        this.target = null;
    }
}
