/*
 * Thin wrappers over the library's tab badge and refresh calls, giving them the names the screens
 * use.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * The meeting tabs: a SlidingTabLayout whose tabs carry a count badge and whose titles follow
 * the pager adapter's when they change (e.g. after a language change).
 */
public class MySlidingTabLayout extends SlidingTabLayout {

    public MySlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMsgTip(int position, int number) {
        // position is the tab index; number is the count handed to the library to show on that
        // tab's badge.
        showMsg(position, number);
    }

    public void hideMsgTip(int position) {
        hideMsg(position);
    }

    public void updateTitles() {
        // Rebuilds the tabs from the attached pager so changed page titles show.
        notifyDataSetChanged();
    }
}
