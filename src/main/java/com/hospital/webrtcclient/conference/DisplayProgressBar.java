/*
 * Draws a segmented horizontal bar. The view is first filled with a translucent background, and
 * then one white box is drawn for each unit of progress. onMeasure caches the measured size that
 * onDraw uses. setProgress stores the box count and triggers a redraw. The view ignores touches.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hospital.webrtcclient.R;

public class DisplayProgressBar extends View {
    private int maxProgress;
    private int progress = 0;

    /**
     * Copied from the measured size in onMeasure, so both stay 0 until the first measure pass.
     */
    private int viewWidth;
    private int viewHeight;

    public DisplayProgressBar(Context context) {
        super(context);
    }

    public DisplayProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        //整体背景画笔
        paint.setColor(getResources().getColor(R.color.cciblack_5518181D));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        //单个进度画笔
        paint.setColor(getResources().getColor(R.color.cciwhite));
        // Boxes are spaced at a sixteenth of the width, and each box is fifteen sixteenths of that
        // spacing. For a width of 256, the spacing is 16 px and each box is 15 px wide, leaving a
        // 1 px gap.
        float progressBoxWith = (float) viewWidth / 256 * 15;
        float progressInterval = (float) viewWidth / 16;

        // One box is drawn per unit of progress, starting at the left edge. A progress of 16 fills
        // the width, and boxes after the 16th start at or past the right edge.
        for (int i = 0; i < progress; i++) {
            canvas.drawRect(i * progressInterval, 0, i * progressInterval + progressBoxWith, viewHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch event unconsumed, so it goes to the views behind or
        // the parent.
        return false;
    }

    public void setMax(int max) {
        maxProgress = max;
    }

    /**
     * invalidate schedules onDraw, which redraws the boxes from the new value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
