/*
 * Binds three views of an inflated layout onto the fields of a NoticeFeedbackDetailActivity and
 * sends taps on the back image to its onClick. The constructor looks up each id with Butter
 * Knife's required-view helpers, which throw if a view is missing or has the wrong type. unbind
 * nulls those fields, removes the click listener and drops the target. It can succeed only once.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;

public class NoticeFeedbackDetailActivity_ViewBinding<T extends NoticeFeedbackDetailActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the listener that the constructor set on the back image.
     */
    private View backImageView;

    @UiThread
    public NoticeFeedbackDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.mytablayout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.myviewpager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.back_image, "method 'onClick'");
        backImageView = view;
        // Forwards the tapped view to the activity's onClick, so the activity decides what a back
        // tap does.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title_text = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        // The listener is removed before the reference is dropped, so the anonymous listener no
        // longer holds the target.
        backImageView.setOnClickListener(null);
        backImageView = null;

        this.target = null;
    }
}
