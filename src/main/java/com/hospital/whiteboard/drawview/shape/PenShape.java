/*
 * Records a freehand stroke as a list of points and draws it as one connected path. Points arrive
 * through addPoint while drawing or from the "path" array in JSON. Coordinates are divided by the
 * shape's scale on load and multiplied back on save, so the scale must be set before load is
 * called.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hospital.whiteboard.drawview.types.DrawingTool;

/**
 *
 * 画笔类
 */

public class PenShape extends Shape {

    //Point2 自己创建的一个存储点的类
    private List<Point2> points = new ArrayList<>();

    PenShape() {
        super();
    }

    @Override
    public DrawingTool getType() {
        return DrawingTool.PEN;
    }


    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        // An empty list leaves the path empty, so nothing appears.
        if (points.size() > 0) {
            Point2 point = points.get(0);
            path.moveTo(point.x, point.y);
            for (Point2 point1 : points) {
                path.lineTo(point1.x, point1.y);
            }
        }
        canvas.drawPath(path, getPaint());
    }

    @Override
    public void addPoint(Point2 point) {
        points.add(point);
    }

    @Override
    public void load(JSONObject jsonObject) {
        try {
            // Points are appended to any already held, not replaced. A JSON object for another
            // tool is ignored, and an error part-way keeps the points read so far.
            if (jsonObject.getInt("DrawingTool") == getType().ordinal()) {
                super.load(jsonObject);
                JSONArray jsonArray=jsonObject.getJSONArray("path");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1= jsonArray.getJSONObject(i);
                    // With scaleX 2, a stored x of 100 becomes 50 here, and toJson writes it back
                    // as 100.
                    float x = Float.valueOf(jsonObject1.getString("x")) / getScaleX();
                    float y = Float.valueOf(jsonObject1.getString("y")) / getScaleY();
                    Point2 point2 = new Point2(x,y);
                    points.add(point2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            JSONArray pathArray = new JSONArray();
            for(Point2 point : points){
                JSONObject x = new JSONObject();
                //这个在 外面的Float.valueOf(ＪＳＯｎｏｂｊｅｃｔ.getString("x"))
                //已经除过了，现在乘回来
                x.put("x",point.x*getScaleX());
                x.put("y",point.y*getScaleY());
                pathArray.put(x);
            }
            obj.put("path",pathArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


    @Override
    protected void initPaint() {
        super.initPaint();
    }
}
