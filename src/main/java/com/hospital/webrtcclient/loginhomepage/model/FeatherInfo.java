/*
 * Serializable model of one feature-list entry: lines of coloured text plus icon drawable ids,
 * read by FeatherAdapter.
 */
package com.hospital.webrtcclient.loginhomepage.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FeatherInfo implements Serializable {
    /**
     * Both lists start empty, so FeatherAdapter's loops run zero times rather than failing when
     * nothing was set.
     */
    private ArrayList<FeatherItem> items = new ArrayList<>();
    private ArrayList<Integer> icons = new ArrayList<>();

    public ArrayList<FeatherItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FeatherItem> items) {
        this.items = items;
    }

    public ArrayList<Integer> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<Integer> icons) {
        this.icons = icons;
    }

    public static class FeatherItem {
        private String text;
        /**
         * A colour resource id, which FeatherAdapter resolves through resources.
         */
        private int color;

        public String getText() {
            return text;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getColor() {
            return color;
        }
    }
}
