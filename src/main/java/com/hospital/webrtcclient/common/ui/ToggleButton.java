/*
 * Draws a pill-shaped switch and keeps a single on/off flag that a click flips. Clicks redraw and
 * then notify the listener with the new state; setToggleOn and setToggleOff only change the flag
 * and redraw. The default size is 50 by 30 dp, and the drawing scales with whatever size layout
 * gives it.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hospital.webrtcclient.R;

/**
 * An on/off switch: a rounded track, blue when on and grey when off, with a white knob at the
 * matching end. A tap flips it and tells the listener.
 */
public class ToggleButton extends View {
    /**
     * Changed only by a click or the two setters; onDraw reads it for colour and knob position.
     */
    private boolean toggleOn;
    private OnToggleChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public interface OnToggleChangedListener {
        void onToggleChanged(boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so it receives the new value.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggleChanged(toggleOn);
                }
            }
        });
    }

    /** Switches on without telling the listener. */
    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    /** Switches off without telling the listener. */
    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 50 by 30 dp default unless the parent gives an exact size or a
        // smaller limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // Half the height as corner radius makes both ends full semicircles.
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(toggleOn ? R.color.cciblue : R.color.ccigray_a1));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob sits one radius from the active end and is 2 dp smaller than the track's half
        // height; a 60 px high track at density 2 gets a knob of radius 26 px centred 30 px from
        // that end.
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
