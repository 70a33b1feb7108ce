/*
 * Plain TextView subclass with the two constructors needed for creation in code and inflation from
 * layouts.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, as the layouts name it.
 */
public class AppTextView extends TextView {

    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
