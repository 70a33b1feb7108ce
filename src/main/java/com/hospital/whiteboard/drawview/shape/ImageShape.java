/*
 * Holds a bitmap placed in the box between the begin and end points, plus a uuid that identifies
 * it in JSON. draw strokes the box outline and then scales the bitmap into it. The JSON form
 * carries only the box, the pen settings and the uuid; the pixels move separately through
 * setBitmapFromDataUrl and toDataUrl.
 */
package com.hospital.whiteboard.drawview.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.json.JSONObject;

import com.hospital.whiteboard.drawview.types.DrawingTool;
import com.hospital.whiteboard.drawview.utils.BitmapUtils;

/**
 *  图片的类
 */

public class ImageShape extends SegmentShape {

    private Bitmap bitmap;

    private String uuid;

    @Override
    public DrawingTool getType() {
        return DrawingTool.BITMAP;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // The outline is drawn even when no bitmap has been set.
        canvas.drawRect(getBeginX(), getBeginY(), getEndX(), getEndY(), getPaint());
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            RectF drc = null;
            // If begin is right of end, the corners are swapped so the target rect is not inverted
            // horizontally. A flip in y is corrected by sorting the target rect.
            if (getBeginX() > getEndX()) {
                drc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dest = new RectF(getEndX(), getEndY(), getBeginX(), getBeginY());
                dest.sort();
                // CENTER keeps the bitmap's aspect ratio and centres it: a 100x50 bitmap in a
                // 200x200 box is scaled by 2 to 200x100 and placed 50 pixels down.
                matrix.setRectToRect(drc, dest, Matrix.ScaleToFit.CENTER);
            } else {
                drc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dest = new RectF(getBeginX(), getBeginY(), getEndX(), getEndY());
                dest.sort();
                matrix.setRectToRect(drc, dest, Matrix.ScaleToFit.CENTER);
            }
            // The same paint is used, so its alpha also fades the bitmap.
            canvas.drawBitmap(bitmap, matrix, getPaint());

        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void load(JSONObject jsonObject) {
        try {
            // Loading restores only the uuid here; the bitmap has to be supplied afterwards, for
            // example with setBitmapFromDataUrl.
            if (jsonObject.getInt("DrawingTool") == getType().ordinal()) {
                super.load(jsonObject);
                setUuid(jsonObject.getString("uuid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            obj.put("uuid", getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void setBitmapFromDataUrl(String dataUrl) {
        // data:image/png;base64,imgdata
        String str = dataUrl.split(",")[1];
        bitmap = BitmapUtils.decodeBase64(str);
    }

    public String getUuid() {
        return uuid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The prefix matches the header that setBitmapFromDataUrl strips, so the result can be passed
     * back to it.
     */
    public String toDataUrl() {
        return "data:image/png;base64," + BitmapUtils.encodeToBase64(bitmap);
    }
}
