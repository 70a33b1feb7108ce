/*
 * Builds the Menu object for a SlideAndDragListView row. Each call returns a new menu with one
 * delete item whose width, colors and label come from the context's resources.
 */
package com.hospital.webrtcclient.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.hospital.webrtcclient.R;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;

/**
 * The slide menu of the app's SlideAndDragListViews: one red "delete" button on the right of a
 * row.
 */
public class MenuFactory {

    private static final int DEFAULT_WIDTH_DP = 70;

    public static Menu createMenu(Context context) {
        return createMenu(context, DEFAULT_WIDTH_DP);
    }

    /** widthDp is the delete button's width in dp. */
    public static Menu createMenu(Context context, int widthDp) {
        Menu menu = new Menu();
        menu.addItem(new MenuItem.Builder()
                .setWidth((int) (widthDp * context.getResources().getDisplayMetrics().density))
                .setBackground(ContextCompat.getColor(context, R.color.ccired))
                .setText(context.getString(R.string.str_delete))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .build());
        return menu;
    }
}
