/*
 * Base for shapes defined by two points, begin and end, which it draws as a straight line by
 * default and saves as beginX, beginY, endX and endY. The points are set through the begin and end
 * setters, so addPoint does nothing here.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;

import org.json.JSONObject;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 * 线段图形类
 */
public class SegmentShape extends Shape {

    public SegmentShape() {
    }

    @Override
    public DrawingTool getType() {
        return DrawingTool.LINE;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(getBeginX(), getBeginY(), getEndX(), getEndY(), getPaint());
    }

    @Override
    public void addPoint(Point2 point) {

    }


    @Override
    public void load(JSONObject jsonObject) {
        try {
            // getType is the subclass's, so the JSON tool number must match the concrete class.
            // Each coordinate is divided by its scale here and multiplied back in toJson: with
            // scaleY 0.5 a stored beginY of 40 loads as 80.
            if (jsonObject.getInt("DrawingTool") == getType().ordinal()) {
                super.load(jsonObject);
                setBeginX(Float.valueOf(jsonObject.getString("beginX")) / getScaleX());
                setBeginY(Float.valueOf(jsonObject.getString("beginY")) / getScaleY());
                setEndX(Float.valueOf(jsonObject.getString("endX")) / getScaleX());
                setEndY(Float.valueOf(jsonObject.getString("endY")) / getScaleY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            obj.put("beginX", getBeginX() * getScaleX());
            obj.put("beginY", getBeginY() * getScaleY());
            obj.put("endX", getEndX() * getScaleX());
            obj.put("endY", getEndY() * getScaleY());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }
}
