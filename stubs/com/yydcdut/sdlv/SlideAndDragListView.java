package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for SlideAndDragListView (com.yydcdut.sdlv, not served by any registry): a ListView
 * whose rows slide left under a horizontal swipe to show the buttons of its Menu; a tap on a
 * button goes to the OnMenuItemClickListener. One row is open at a time; a tap elsewhere, a
 * change of the data or closeSlidedItem() closes it.
 */
public class SlideAndDragListView extends ListView {

    public interface OnMenuItemClickListener {
        /** direction is -1: the menu sits on the right of the row. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private final int touchSlop;
    private Menu menu;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    private Row touched;
    private Row opened;
    private boolean sliding;
    private boolean swallowing;

    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeSlidedItem();
        }
    };

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() instanceof RowAdapter) ((RowAdapter) getAdapter()).adapter.unregisterDataSetObserver(closeOnChange);
        if (adapter != null) adapter.registerDataSetObserver(closeOnChange);
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    public void closeSlidedItem() {
        if (opened != null) opened.slide(0);
        opened = null;
    }

    /** Opens the row at position (if it is on screen), closing any other. */
    public void openSlideItem(int position, boolean animate) {
        closeSlidedItem();
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof Row && ((Row) child).menuWidth() > 0) {
            opened = (Row) child;
            // The row jumps open whatever animate says, where the library can animate it open.
            opened.slide(-opened.menuWidth());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                swallowing = false;
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = child instanceof Row && ((Row) child).menuWidth() > 0 ? (Row) child : null;
                if (opened != null && (opened != touched || downX < opened.getWidth() - opened.menuWidth())) {
                    // a touch anywhere but on the open row's buttons only closes it
                    closeSlidedItem();
                    swallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing) return true;
                if (!sliding && touched != null && opened == null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    // the list and the row stop seeing this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    touched.slide(Math.max(-touched.menuWidth(), Math.min(0, dx)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallowing) return true;
                if (sliding) {
                    sliding = false;
                    if (dx < -touched.menuWidth() / 2f) {
                        // Rows snap open or shut when the finger lifts, where the library animates
                        // them into place.
                        touched.slide(-touched.menuWidth());
                        opened = touched;
                    } else {
                        touched.slide(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the menu's buttons at the right, covered by the adapter's view until slid. */
    private class Row extends FrameLayout {
        final LinearLayout buttons;
        View content;
        int position;

        Row(Context context) {
            super(context);
            buttons = new LinearLayout(context);
            buttons.setVisibility(INVISIBLE);
            addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            if (menu == null) return;
            for (int i = 0; i < menu.items.size(); i++) {
                MenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setBackgroundColor(item.background);
                button.setGravity(Gravity.CENTER);
                final int buttonPosition = i;
                button.setOnClickListener(v -> {
                    if (menuItemClickListener != null) {
                        // The returned value is ignored and the row stays open, while the library
                        // reads it to scroll the row back or animate its removal.
                        menuItemClickListener.onMenuItemClick(v, position, buttonPosition, -1);
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        void setContent(View view) {
            if (content == view) return;
            if (content != null) removeView(content);
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
        }

        int menuWidth() {
            return buttons.getWidth();
        }

        void slide(float x) {
            // the buttons take touches only while the row is (being) slid open
            buttons.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
            if (content != null) content.setTranslationX(x);
        }
    }

    private class RowAdapter implements WrapperListAdapter {
        final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.position = position;
            row.slide(0);
            row.setContent(adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
