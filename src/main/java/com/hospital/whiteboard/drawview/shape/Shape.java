/*
 * Base for every drawable whiteboard shape. It holds the pen colour, width and opacity, the begin
 * and end points and the per-axis scale, and owns the Paint that subclasses draw with. The
 * constructor builds the paint through initPaint, which subclasses may override, and the colour,
 * width and opacity setters update both the field and the paint. load and toJson handle the common
 * JSON fields, which subclasses extend by calling super first.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.json.JSONObject;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * @Description:    绘制的抽象类
 */
public abstract class Shape {

    /**
     * 画笔颜色
     */
    private int color = 0xFF000000;

    /**
     * 线条宽度
     */
    private float strokeWidth = 3f;

    /**
     * 透明度
     */
    private int opacity = 0xFF;

    /**
     * Created in initPaint during construction; setPaint swaps it without updating color,
     * strokeWidth or opacity.
     */
    private Paint paint;

    /**
     * 开始端点的X坐标
     */
    private float beginX;

    /**
     * 开始端点的Y坐标
     */
    private float beginY;

    /**
     * 结束端点的X坐标
     */
    private float endX;

    /**
     * 结束端点的Y坐标
     */
    private float endY;

    /**
     * 水平初始缩放刻度
     */
    private float scaleX = 1f;

    /**
     * 竖直初始缩放刻度
     */
    private float scaleY = 1f;


    public Shape() {
        // initPaint runs before any subclass field initialisers, so an override must not depend on
        // them.
        initPaint();
    }

    public Shape(JSONObject jsonObject) {
        initPaint();
        load(jsonObject);
    }

    protected void initPaint() {
        paint = new Paint();
        paint.setColor(getColor());
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getStrokeWidth());
        // setAlpha comes after setColor because setColor also sets the paint's alpha from the
        // colour's top byte.
        paint.setAlpha(getOpacity());
        paint.setTypeface(Typeface.DEFAULT);
    }

    public abstract DrawingTool getType();

    public void setBeginX(float beginX) {
        this.beginX = beginX;
    }

    public void setBeginY(float beginY) {
        this.beginY = beginY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public float getBeginX() {
        return beginX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getBeginY() {
        return beginY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getOpacity() {
        return opacity;
    }

    public Paint getPaint() {
        return paint;
    }

    // 开始根据 事件 进行绘制图像  PenShape  EraserShape LineShape 等
    public abstract void draw(Canvas canvas);

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        paint.setAlpha(opacity);
    }

    public abstract void addPoint(Point2 point);

    public void load(JSONObject jsonObject) {
        try {
            // Acts only when the JSON tool number equals this shape's enum ordinal; on an error it
            // stops at the failing field. Colour is applied before opacity because a #RRGGBB
            // string parses as fully opaque and would overwrite an opacity set earlier. getInt
            // truncates a width such as 3.5 to 3.
            if (jsonObject.getInt("DrawingTool") == getType().ordinal()) {
                setColor(Color.parseColor(jsonObject.getString("penColor")));
                setStrokeWidth(jsonObject.getInt("penWidth"));
                setOpacity(jsonObject.getInt("penOpacity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把object转换成json的格式
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("DrawingTool", getType().ordinal());
            obj.put("penWidth", getStrokeWidth());
            // 把int类型的颜色转换成#RRGGBB字符串
            obj.put("penColor", String.format("#%06X", 0xFFFFFF & getColor()));
            obj.put("penOpacity", getOpacity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}
