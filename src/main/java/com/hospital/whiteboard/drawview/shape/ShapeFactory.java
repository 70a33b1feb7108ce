/*
 * Maps a DrawingTool to a new shape of the matching class with default pen settings.
 */
package com.hospital.whiteboard.drawview.shape;

import java.util.HashMap;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 * Description : 图形绘制工厂类
 */
public class ShapeFactory {

    public static HashMap<DrawingTool, Class> shapeClasses = new HashMap<>();

    public static Shape create(DrawingTool type) {
        Shape d = null;
        // A type with no case here returns null, and a null type throws NullPointerException at
        // the switch. LINE gives a LineShape, whose drawing and JSON come from SegmentShape.
        switch (type) {

            case PEN:
               return new PenShape();

            case LINE:
                return new  LineShape();

            case ARROW:
                return new ArrowShape();

            case CIRCLE:
                return new CircleShape();

            case ECLIPSE:
                return new EllipseShape();

            case RECTANGLE:
                return new RectangleShape();

            case TEXT:
                return new TextShape();

            case ERASER:
                return new EraserShape();

            case BITMAP:
                return new ImageShape();

            case WAVELINE:
                return new WaveLineShape();

            case NONE:
                return new NoneShape();



        }
        return d;
    }
}
