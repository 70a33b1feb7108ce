/*
 * Draws the outline of the axis-aligned rectangle with the begin and end points as opposite
 * corners.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 * 矩形类
 */
public class RectangleShape extends SegmentShape{

    @Override
    public DrawingTool getType() {
        return DrawingTool.RECTANGLE;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBeginX(), getBeginY(), getEndX(), getEndY(), getPaint());
    }
}
