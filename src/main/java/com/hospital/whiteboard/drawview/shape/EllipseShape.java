/*
 * Draws an oval inscribed in the rectangle that has the begin and end points as opposite corners,
 * using the shared stroke paint.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 椭圆类
 */
public class EllipseShape extends SegmentShape {

    @Override
    public DrawingTool getType() {
        return DrawingTool.ECLIPSE;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.set(getBeginX(), getBeginY(), getEndX(), getEndY());
        canvas.drawOval(rectF, getPaint());
    }
}
