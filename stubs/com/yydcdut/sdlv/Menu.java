package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SlideAndDragListView's Menu (com.yydcdut.sdlv, not served by any registry): the
 * buttons that a row of a SlideAndDragListView shows on its right when it is slid open.
 */
public class Menu {

    final List<MenuItem> items = new ArrayList<>();

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
