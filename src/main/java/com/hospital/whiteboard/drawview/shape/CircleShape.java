/*
 * Draws a circle centred on the begin point whose radius is the distance to the end point, so the
 * end point lies on the circle.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 圆形
 */
public class CircleShape extends SegmentShape {

    @Override
    public DrawingTool getType() {
        return DrawingTool.CIRCLE;
    }

    @Override
    public void draw(Canvas canvas) {
        // 以起点为圆心,勾股定理算半径
        double radias = Math.sqrt(Math.pow(getEndX() - getBeginX(), 2) + Math.pow(getEndY() - getBeginY(), 2));
        // For begin (0,0) and end (3,4) the radius is 5.
        canvas.drawCircle(getBeginX(), getBeginY(), (float) radias, getPaint());
    }
}
