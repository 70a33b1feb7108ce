/*
 * SlideAndDragListView whose height is measured for all rows, so the list does not scroll on its
 * own inside a scrolling parent.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * A SlideAndDragListView that is as tall as all its rows, for a list inside a scrolling form.
 */
public class MySlideAndDragListView extends SlideAndDragListView {

    public MySlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted MAX_VALUE is the largest size a measure spec can hold, and AT_MOST lets the
        // list take as much of it as its rows need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
