/*
 * Draws a text string with its own text paint, anchored at the end point. initPaint replaces
 * Shape's stroke paint with a plain Paint that carries only colour and text size. text and
 * textSize are added to the JSON written by SegmentShape.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import org.json.JSONObject;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 文本框类
 */
public class TextShape extends SegmentShape {

    private String text=null;

    private float textSize = 24f;

    /**
     * This is the same object as Shape's paint once initPaint calls setPaint, so Shape's colour
     * and width setters also reach it.
     */
    private Paint paint;


    @Override
    public DrawingTool getType() {
        return DrawingTool.TEXT;
    }

    public TextShape() {
        paint.setTextSize(textSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if(!TextUtils.isEmpty(getText())) {
            // The end point is the left end of the text baseline; nothing is drawn for null or
            // empty text.
            canvas.drawText(getText(),getEndX(),getEndY(),paint);
        }
    }

    @Override
    public void addPoint(Point2 point) {

    }

    public void setText(String text){
        this.text=text;
    }


    @Override
    public void load(JSONObject jsonObject) {
        try {
            if (jsonObject.getInt("DrawingTool") == getType().ordinal()) {
                super.load(jsonObject);
                setTextSize(Float.valueOf(jsonObject.getString("textSize")));
                setText(jsonObject.getString("text"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            obj.put("textSize", getTextSize());
            // When text is null, JSONObject.put removes the key. A later load of that object then
            // fails at getString, after textSize has already been set.
            obj.put("text", getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void initPaint() {
        // Runs during the Shape constructor, before the textSize initialiser, so the size here is
        // 0; the TextShape constructor then applies the default size to the paint.
        paint = new Paint();
        paint.setColor(getColor());
        paint.setTextSize(getTextSize());
        setPaint(paint);
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(getTextSize());
    }
}
