/*
 * Turns pinch, drag and fling gestures into a zoom scale between 1 and 3 and a normalized pan
 * offset, and reports them through ZoomListener without moving its child. Touch events feed a
 * ScaleGestureDetector and a GestureDetector, whose callbacks add pixel shifts to pendingDx and
 * pendingDy. applyPan moves contentBounds by that shift, converts it to an offset, notifies the
 * listener and clears the pending values. Flings and the snap-back after release run on the
 * Scroller: run() reposts itself each frame and feeds the scroller's progress through the same
 * pending path.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.NoSuchElementException;

public class ZoomLayout extends RelativeLayout implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, Runnable {
    /**
     * Pan accumulated in units of the scaled content size, as sent to onZoom; offsetY grows
     * opposite to screen y.
     */
    private float offsetX, offsetY;
    private int roundToInt(float f) {
        return Math.round(f);
    }
    /**
     * Minimum zoom scale
     */
    private static final float MIN_SCALE = 1.0f;

    /**
     * Maximum zoom scale
     */
    private static final float MAX_SCALE = 3.0f;

    /**
     * Duration of smooth scrolling in millis
     */
    private static final int SMOOTH_SCROLL_DURATION = 400;

    /**
     * Gesture detector
     */
    private GestureDetector gestureDetector;
    /**
     * Scale gesture detector
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Scroller used in fling and smooth scrolling
     */
    private Scroller scroller;

    /**
     * Whether or not interacting
     */
    private boolean interacting;

    /**
     * Whether or not gesture scaling in progress
     */
    private boolean scaling;

    /**
     * Collected scrolling x value
     */
    private int pendingDx = 0;

    /**
     * Collected scrolling y value
     */
    private int pendingDy = 0;

    /**
     * Latest scroller x value
     */
    private int lastScrollX = 0;

    /**
     * Latest scroller y value
     */
    private int lastScrollY = 0;


    /**
     * Current scale
     */
    private float scale = MIN_SCALE;

    /**
     * Returns 1 for left, 2 for right, 3 for up, 4 for down, or 0 when neither axis exceeds twice
     * the other. For example, vx=300 and vy=100 gives 2, while vx=150 and vy=100 gives 0.
     */
    private int dominantDirection(float vx, float vy) {
        if (Math.abs(vx) > 2 * Math.abs(vy)) {
            if (vx > 0) return 2; // right
            else return 1; // left
        } else if (Math.abs(vy) > 2 * Math.abs(vx)) {
            if (vy > 0) return 4; // bottom
            else return 3;        // top
        }
        return 0; // center
    }

    /**
     * Returns, as a Rect, the range of extra shift that keeps content spanning x1..x2 and y1..y2
     * over the view. With width 1000, origin 0 and content from -500 to 1500, left is -500 and
     * right is 500. When the low end exceeds the high end, both are moved toward their mean, the
     * second averaged against the already updated first.
     */
    private Rect boundsFor(int x1, int y1, int x2, int y2) {
        int v1 = getWidth() - x2 + origin.x;
        int v2 = origin.x - x1;

        if (v1 > v2) {
            v1 = (v1 + v2) / 2;
            v2 = (v2 + v1) / 2;
        }

        int v3 = getHeight() - y2 + origin.y;
        int v4 = origin.y - y1;

        if (v3 > v4) {
            v3 = (v3 + v4) / 2;
            v4 = (v4 + v3) / 2;
        }

        return new Rect(v1, v3, v2, v4);
    }

    /**
     * Clamps 0 into the rect's range on each axis, giving the smallest shift that brings content
     * back inside. With left -500 and right 500 the x shift is 0; with left 100 and right 300 it
     * is 100.
     */
    private Point clampedOrigin(Rect rect) {
        return new Point(Math.min(Math.max(0, rect.left), rect.right),
                Math.min(Math.max(0, rect.top), rect.bottom));
    }

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scale = MIN_SCALE;
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        scroller = new Scroller(context);
    }

    private void notifyListener(ZoomState state) {
        if (listener != null) {
            listener.onZoom(state.scale, state.x, state.y);
        }
    }

    /**
     * Tests the boundsFor rect along the fling's dominant direction; Rect.contains treats right
     * and bottom as exclusive.
     */
    private boolean isEdgeReached(Rect rect, float vx, float vy) {
        switch (dominantDirection(vx, vy)) {
        case 0:
            return rect.contains(0, 0);
        case 1:
            return rect.left <= 0;
        case 2:
            return rect.right >= 0;
        case 3:
            return rect.top <= 0;
        case 4:
            return rect.bottom >= 0;
        }
        throw new NoSuchElementException();
    }

    /**
     * Resizes contentBounds to the unscaled size times scale while keeping its center: content
     * 1000x600 at scale 2 becomes 2000x1200 around the same point.
     */
    private void updateContentRect() {
        int w = roundToInt(contentSize.x * scale);
        int h = roundToInt(contentSize.y * scale);
        int cx = contentBounds.centerX();
        int cy = contentBounds.centerY();
        contentBounds.set(0, 0, w, h);
        contentBounds.offset(cx - contentBounds.centerX(), cy - contentBounds.centerY());
    }

    /**
     * Scrolls smoothly by the clamped shift. The lastScroll values are zeroed because run() adds
     * only the scroller's change since the previous frame.
     */
    private void animateTo(Rect rect) {
        rect = offsetBounds(rect);
        Point p = clampedOrigin(rect);
        int dx = p.x;
        int dy = p.y;
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.startScroll(0, 0, dx, dy, SMOOTH_SCROLL_DURATION);
        post(this);
    }

    /**
     * Bounds taken from where the content will be once the pending shift is applied.
     */
    private Rect offsetBounds(Rect rect) {
        return boundsFor(rect.left + pendingDx, rect.top + pendingDy,
                rect.left + rect.width() + pendingDx, rect.top + rect.height() + pendingDy);
    }

    private void dispatchPan() {
        applyPan();
    }

    private Rect contentBounds = new Rect(0, 0, 0, 0);
    private Point contentSize = new Point(0, 0);
    private Point origin = new Point(0, 0);

    /**
     * Applies the collected pan to the content bounds and reports the
     * resulting normalized offset to the listener.
     */
    private void applyPan() {
        View view = getChildAt(0);
        // With no child, or before measurement, the pending shift is kept and applied on a later
        // call.
        if (view == null) return;
        if (getMeasuredWidth() == 0) return;
        contentBounds.offset(pendingDx, pendingDy);
        // Converts the pixel shift to an offset relative to the scaled content: at scale 2 with
        // bounds 2000 wide, pendingDx 100 gives 100*2*2/2000 = 0.2.
        float x = pendingDx * 2 * scale;
        float y = pendingDy * 2 * scale;
        x = x / contentBounds.width();
        y = y / contentBounds.height();
        offsetX += x;
        offsetY -= y;
        notifyListener(new ZoomState(scale, offsetX, offsetY));
        pendingDx = pendingDy = 0;
    }

    /**
     * Returns to scale 1 with zero offset and unscaled bounds at origin, then reports that state
     * through applyPan.
     */
    public void reset() {
        pendingDx = pendingDy = 0;
        lastScrollX = lastScrollY = 0;
        interacting = scaling = false;

        offsetX = 0;
        offsetY = 0;
        scale = MIN_SCALE;
        if (contentSize != null)
            contentBounds.set(origin.x, origin.y, origin.x + contentSize.x, origin.y + contentSize.y);

        applyPan();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (contentSize == null && getMeasuredWidth() != 0) {
            contentSize = new Point(getMeasuredWidth(), getMeasuredHeight());
            contentBounds = new Rect(0, 0, contentSize.x, contentSize.y);
        }
        reset();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A landing finger stops any fling or snap-back; returning true lets the detector keep
        // delivering the gesture.
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (interacting) return true;
        Rect bounds = offsetBounds(contentBounds);
        lastScrollX = 0;
        lastScrollY = 0;
        Rect rect = new Rect(bounds);
        // A fling starts only at an edge in its direction, with the origin inside the bounds
        // widened by 100 px on each side. The scroller is limited to the allowed shift range.
        rect.inset(-100, -100);
        if (isEdgeReached(bounds, velocityX, velocityY) && rect.contains(0, 0)) {
            scroller.fling(0, 0, roundToInt(velocityX), roundToInt(velocityY), bounds.left, bounds.right,
                    bounds.top, bounds.bottom);
            post(this);
        }
        // When no scroll is running and no pinch is active, a leftward fling whose widened bounds
        // miss (content width, 0) reports onEdgeReached(true). A rightward fling whose widened
        // bounds miss (0, 0) reports onEdgeReached(false).
        if (!scaling && scroller.isFinished()) {
            if (dominantDirection(velocityX, velocityY) == 1 && !rect.contains(contentBounds.width(), 0)) {
                if (listener != null) {
                    listener.onEdgeReached(true);
                    return true;
                }
            } else if(dominantDirection(velocityX,velocityY) == 2 && !rect.contains(0,0)){
                if(listener != null){
                    listener.onEdgeReached(false);
                }
            }
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getMeasuredWidth() == 0) return;
        // Rebuilds the unscaled size and bounds only when the measured width changes.
        if (getMeasuredWidth() == contentSize.x) return;
        contentSize = new Point(getMeasuredWidth(), getMeasuredHeight());
        contentBounds = new Rect(origin.x, origin.y, origin.x + contentSize.x, origin.y + contentSize.y);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (contentBounds == null) return true;
        float factor = detector.getScaleFactor();
        float last = scale;
        // Keeps scale within 1–3; num1 is the ratio actually applied, which is 1 when scale is
        // already at a limit.
        scale = Math.min(Math.max(scale * factor, MIN_SCALE), MAX_SCALE);

        float num1 = scale / last;
        int x = roundToInt(detector.getFocusX()) - (pendingDx + contentBounds.centerX()) + origin.x;
        int y = roundToInt(detector.getFocusY()) - (pendingDy + contentBounds.centerY()) + origin.y;

        // Shifts content so the point under the fingers stays put: a focus 200 px right of center,
        // going from scale 1 to 1.5, adds 200 - 300 = -100.
        pendingDx += roundToInt(x - x * num1);
        pendingDy += roundToInt(y - num1 * y);

        updateContentRect();
        dispatchPan();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        interacting = scaling = true;
        // Drops any pan from before the pinch so only the scale adjustment is applied.
        pendingDx = pendingDy = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        interacting = scaling = false;
        // Resumes the scroller loop; run() returns at once if nothing is scrolling.
        post(this);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (interacting) return true;
        // The distance is previous position minus current, so subtracting moves content with the
        // finger; the compound assignment truncates fractions of a pixel.
        pendingDx -= distanceX;
        pendingDy -= distanceY;
        dispatchPan();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every event reaches the scale detector, but the gesture detector is skipped while
        // scaling so a pinch does not also pan or fling.
        if (!scaling) gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            performClick();
            break;
        case MotionEvent.ACTION_UP:
            interacting = false;
            // On release with no scroll running, content snaps back within bounds.
            if (scroller.isFinished()) {
                animateTo(contentBounds);
            }
            break;
        }

        return true;
    }

    @Override
    public void removeAllViews() {
        // Resets before removal so the listener sees a neutral state.
        reset();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        reset();
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        reset();
        super.removeViewAt(index);
    }

    @Override
    public void run() {
        if (scroller.isFinished()) return;
        // Advances the scroller to the current time before its position is read; the loop reposts
        // each frame until the scroller finishes.
        scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        pendingDx += (x - lastScrollX);
        pendingDy += (y - lastScrollY);
        lastScrollX = x;
        lastScrollY = y;
        dispatchPan();
        post(this);
    }

    private static class ZoomState {
        protected float scale;
        protected float x;
        protected float y;

        protected ZoomState(float scale, float x, float y) {
            this.scale = scale;
            this.x = x;
            this.y = y;
        }
    }

    private ZoomListener listener;

    /**
     * Registers the listener that receives the zoom and edge callbacks.
     */
    public void setControlRemoteRender(ZoomListener listener) {
        this.listener = listener;
    }

    public interface ZoomListener {
        void onZoom(float scale, float x, float y);
        void onEdgeReached(boolean left);
    }
}
