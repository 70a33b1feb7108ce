/*
 * Plain Button subclass with the two constructors needed for creation in code and inflation from
 * layouts.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, as the layouts name it.
 */
public class AppButton extends Button {

    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
