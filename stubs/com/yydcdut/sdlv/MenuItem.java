package com.yydcdut.sdlv;

/**
 * Stand-in for SlideAndDragListView's MenuItem (com.yydcdut.sdlv, not served by any registry): one
 * button of a row's slide menu, made with its Builder.
 */
public class MenuItem {

    final int width;
    final int background;
    final String text;
    final int textColor;

    private MenuItem(Builder b) {
        width = b.width;
        background = b.background;
        text = b.text;
        textColor = b.textColor;
    }

    public static class Builder {
        private int width;
        private int background;
        private String text;
        private int textColor;

        /** The button's width in pixels. */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /** The button's background colour. */
        public Builder setBackground(int color) {
            this.background = color;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
