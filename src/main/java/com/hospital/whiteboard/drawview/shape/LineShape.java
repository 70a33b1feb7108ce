/*
 * A plain straight segment that takes SegmentShape's drawing and JSON handling unchanged.
 */
package com.hospital.whiteboard.drawview.shape;

import com.hospital.whiteboard.drawview.types.DrawingTool;

public class LineShape extends SegmentShape {
    @Override
    public DrawingTool getType() {
        return DrawingTool.LINE;
    }
}
