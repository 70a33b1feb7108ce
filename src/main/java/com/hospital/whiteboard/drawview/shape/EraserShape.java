/*
 * Erases along a freehand path. It reuses PenShape's point list and path drawing but switches the
 * paint to CLEAR mode for this one draw call, so pixels under the stroke become transparent.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 橡皮类
 */
public class EraserShape extends PenShape {


    //设置模式
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    @Override
    public DrawingTool getType() {
        return DrawingTool.ERASER;
    }

    /**
     * 用CLEAR模式沿路径清除像素
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        getPaint().setXfermode(xfermode);
        super.draw(canvas);
        // Resetting the transfer mode afterwards leaves the paint in normal mode for any other use
        // of it.
        getPaint().setXfermode(null);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
    }
}
