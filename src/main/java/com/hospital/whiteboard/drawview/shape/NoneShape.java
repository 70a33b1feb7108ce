/*
 * Placeholder for the NONE tool: it draws nothing and ignores added points, so it can stand
 * wherever a shape is needed but nothing should appear.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 空图形
 */

public class NoneShape extends Shape {
    public NoneShape() {
        super();
    }

    @Override
    public DrawingTool getType() {
        return DrawingTool.NONE;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void addPoint(Point2 point) {

    }
}
