/*
 * Draws the image through one matrix that fitting, dragging and pinching all change in place.
 * Layout changes and new drawables reset the matrix to a centred fit, dropping any zoom or pan,
 * while scroll and scale gestures add to it. Every touch goes to both detectors and is consumed,
 * so single taps are only reported once confirmed not to be double taps, and long presses are
 * reported through separate listeners.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture viewer: the picture fits the view, two fingers zoom it, one finger moves a zoomed
 * picture, and single and long taps are reported.
 */
public class MatrixImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private OnSingleTapListener singleTapListener;
    private OnLongTapListener longTapListener;

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnLongTapListener {
        void onLongTap();
    }

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type setImageMatrix would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longTapListener != null) {
                    longTapListener.onLongTap();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the previous position minus the new one, so they are
                // negated to make the picture follow the finger.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the pinch focus keeps the point under the fingers in place; a
                // factor of 1.1 at (200, 300) grows the picture by 10% about that point. Scale
                // steps compound with no limit.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setOnLongTapListener(OnLongTapListener listener) {
        this.longTapListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Only a size or position change refits, so ordinary relayouts keep the current zoom
            // and pan.
            fitPicture();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitPicture();
    }

    /** Scales the picture to fit the view and centres it. */
    private void fitPicture() {
        Drawable drawable = getDrawable();
        // The zero-width check also covers calls made before the view has been laid out; drawables
        // with no intrinsic size cannot be fitted.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 400 by 200 picture in a 1000 by 1000 view scales by 2.5
        // to 1000 by 500 and moves down 250.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
