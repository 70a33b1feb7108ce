package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for FlycoTabLayout 2.x's SlidingTabLayout on the support ViewPager (the served 3.x is
 * on AndroidX): one tab per page of the pager, titled by its adapter, the selected one coloured
 * and underlined; a tap selects the page; each tab can show a red message dot with a number.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Fixed colours, and the attrs passed in are ignored; the library reads indicator and text
     * colours from XML attributes.
     */
    private static final int SELECTED = 0xFF4A90E2;
    private static final int UNSELECTED = 0xFF666666;

    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private final float density;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int current;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(SELECTED);
    }

    public void setViewPager(ViewPager vp) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = vp;
        vp.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // A pager without an adapter gives no tabs here; the library's setViewPager throws
        // IllegalStateException for it instead.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            TextView msg = new TextView(getContext());
            msg.setTextColor(Color.WHITE);
            msg.setTextSize(10);
            msg.setGravity(Gravity.CENTER);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(0xFFFF4824);
            dot.setCornerRadius(8 * density);
            msg.setBackground(dot);
            msg.setMinWidth((int) (16 * density));
            msg.setVisibility(GONE);
            tab.addView(msg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (16 * density), Gravity.CENTER));
            tab.setOnClickListener(v -> {
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) listener.onTabSelect(position);
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            // Every tab gets an equal share of the width; the library sizes tabs to their titles
            // unless told to space them equally.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            title(i).setTextColor(i == position ? SELECTED : UNSELECTED);
        }
        invalidate();
    }

    private TextView title(int position) {
        return (TextView) ((FrameLayout) tabs.getChildAt(position)).getChildAt(0);
    }

    private TextView msg(int position) {
        return (TextView) ((FrameLayout) tabs.getChildAt(position)).getChildAt(1);
    }

    /** Shows the message dot of a tab with a number; a number of 0 or less shows a bare dot. */
    public void showMsg(int position, int num) {
        TextView msg = msg(position);
        msg.setText(num > 0 ? String.valueOf(num) : "");
        msg.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        msg(position).setVisibility(GONE);
    }

    /** Puts a tab's message dot leftPadding dp right of its title's end, bottomPadding dp above its middle. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView title = title(position);
        title.measure(0, 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg(position).getLayoutParams();
        // the dot is centred in the tab, as the title is: margins move it from there
        lp.leftMargin = title.getMeasuredWidth() / 2 + (int) (leftPadding * density);
        lp.bottomMargin = title.getMeasuredHeight() / 2 + (int) (bottomPadding * density);
        msg(position).setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab == null) return;
        canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), indicator);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    /**
     * Empty here, so the underline jumps only when a page is selected; in the library the
     * indicator follows the pager while it scrolls.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
