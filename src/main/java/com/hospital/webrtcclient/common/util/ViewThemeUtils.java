/*
 * Walks a view tree depth-first and asks each view to lay out and redraw again, children before
 * their parent, so a whole screen is redrawn from its root.
 */
package com.hospital.webrtcclient.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Redraws a screen's views after the language or theme changed under them.
 */
public class ViewThemeUtils {

    public static void applyTheme(View view) {
        // A null view ends that branch quietly, so a null root is a no-op.
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
        view.requestLayout();
        view.invalidate();
    }
}
