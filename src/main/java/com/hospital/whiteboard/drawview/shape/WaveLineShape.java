/*
 * Draws a zigzag wave along the segment from begin to end, with a sample every 3 pixels and an
 * amplitude of 10.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.Path;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 * 波浪线类
 */
public class WaveLineShape extends SegmentShape {

    private static int   frequency = 10;

    @Override
    public DrawingTool getType() {
        return DrawingTool.WAVELINE;
    }

    @Override
    public void draw(Canvas canvas) {

        float degrees = (float) Math.toDegrees(Math.atan2(getEndY() -getBeginY(), getEndX() - getBeginX()));
        if (degrees < 0)
            degrees += 360;

        canvas.save();
        canvas.translate(getBeginX(), getBeginY());
        // Rotating to the segment's angle lets the wave be built along local x, from 0 to the
        // segment length.
        canvas.rotate(degrees);
        Path path = new Path();
        path.moveTo(0, 0);
        double length = Math.sqrt(Math.pow((getEndY() - getBeginY()),2) + Math.pow((getEndX() - getBeginX()),2));
        // For a segment 30 long, i takes 0, 3, ..., 27, giving 10 samples.
        for (int i = 0; i < length; i += 3) {
            float y = (float) Math.sin(frequency * (float) i) * 10;
            path.lineTo(i, y);
            // The moveTo after each lineTo starts a new subpath, so the wave is a chain of
            // separate two-point segments.
            path.moveTo(i, y);
        }
        canvas.drawPath(path, getPaint());
        canvas.restore();

    }
}
