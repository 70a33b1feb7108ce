/*
 * Draws the segment from begin to end plus a four-sided arrowhead outline centred on the end
 * point, sized from the paint's stroke width.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 箭头类
 */
public class ArrowShape extends SegmentShape {

    @Override
    public DrawingTool getType() {
        return DrawingTool.ARROW;
    }
    @Override
    public void draw(Canvas canvas) {
        // 首先绘制一个线段(直线)
        canvas.drawLine(getBeginX(), getBeginY(), getEndX(), getEndY(), getPaint());
        // 计算斜率与x轴夹角为(-180,180],角度为负时在下面判断中加360

        // 箭头角度为斜率夹角再减去90
        float degrees = (float) Math.toDegrees(Math.atan2(getEndY() - getBeginY(), getEndX() - getBeginX())) - 90;

        if (degrees < 0)
            degrees += 360;



        float length = 8 + getPaint().getStrokeWidth();// 箭头较短边，依据画笔宽度动态
        float width = 30 + getPaint().getStrokeWidth();// 箭头较长边，依据画笔宽度动态

        // In the rotated frame local +y points along the segment, so the corner at (0, width) lies
        // past the end point. With stroke width 3, length is 11 and width 33, giving a 22-pixel
        // base and a tip 33 pixels beyond the end. save and restore keep the translation and
        // rotation out of later drawing on the shared canvas.
        canvas.save();
        canvas.translate(getEndX(), getEndY()); // 移动原点至结束坐标（箭头区域）
        canvas.rotate(degrees);// 结束点与开始点斜率作为旋转角度
        // 画1边的箭头
        canvas.drawLine(0, 0, length, 0, getPaint());
        canvas.drawLine(length, 0, 0, width, getPaint());
        // 画2边的箭头
        canvas.drawLine(0, width, -length, 0, getPaint());
        canvas.drawLine(-length, 0, 0, 0, getPaint());
        canvas.restore();
    }
}
