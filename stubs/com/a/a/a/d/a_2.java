/*
 * Chained setters fill one page with its highlight, layout resource and background colour.
 * createLayout inflates that layout into a GuideLayout. The GuideLayout's onDraw, on a software
 * layer, fills the colour and then clears the padded highlight rectangle in the chosen shape.
 */
package com.a.a.a.d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for a page of the guide overlay library (com.a.a.a.*, not served): a dimmed
 * background with a hole around the highlighted view (shape, corner round, padding added on
 * each side) and a layout of text shown over it.
 */
public class a_2 {
    private View highlight;
    private b_2.a_2 shape;
    private int round;
    private int padding;
    private int layoutRes;
    private int backgroundColor = 0xB2000000;

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(View view, b_2.a_2 shape, int round, int padding, Object relativeGuide) {
        this.highlight = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        return this;
    }

    public a_2 a(int layoutRes, int... clickIds) {
        this.layoutRes = layoutRes;
        return this;
    }

    public a_2 a(int color) {
        this.backgroundColor = color;
        return this;
    }

    public GuideLayout createLayout(Context context) {
        GuideLayout layout = new GuideLayout(context);
        if (layoutRes != 0) {
            LayoutInflater.from(context).inflate(layoutRes, layout, true);
        }
        return layout;
    }

    /** The overlay: draws the background with the highlight cut out. */
    public class GuideLayout extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        /** Where the highlight's hole lies, in this layout's coordinates. */
        public RectF highlightRect() {
            int[] at = new int[2];
            int[] own = new int[2];
            highlight.getLocationInWindow(at);
            getLocationInWindow(own);
            Rect r = new Rect(at[0] - own[0], at[1] - own[1],
                    at[0] - own[0] + highlight.getWidth(), at[1] - own[1] + highlight.getHeight());
            return new RectF(r.left - padding, r.top - padding, r.right + padding, r.bottom + padding);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            if (highlight == null) {
                return;
            }
            RectF r = highlightRect();
            switch (shape) {
                case CIRCLE:
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                    break;
                case OVAL:
                    canvas.drawOval(r, clear);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(r, round, round, clear);
                    break;
                default:
                    canvas.drawRect(r, clear);
                    break;
            }
        }
    }
}
