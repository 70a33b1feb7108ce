/*
 * Draws a filled rounded rectangle or circle with a blurred drop shadow, used as a view
 * background. apply fills a ShadowBuilder, builds the drawable, switches the view to software
 * rendering and sets it as the background. setBounds shrinks the drawn shape inward by the shadow
 * radius and shifts it against the offset, so the blurred shadow stays inside the view. draw
 * paints a shadow-only pass first and the fill on top, using a solid colour or, when several
 * colours are given, a left-to-right gradient.
 */
package com.hospital.webrtcclient.common.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ShadowDrawable extends Drawable {

    private Paint shadowPaint;
    private Paint fillPaint;

    private int dx = 0;
    private int dy = 0;
    /**
     * The inset shape rectangle computed by setBounds; draw reads it, so bounds must be set before
     * the first draw.
     */
    private RectF bounds;
    /**
     * 1 draws a rounded rectangle; any other value draws a circle. ShadowBuilder has no shape
     * setter and passes 1.
     */
    private int shape;
    private int[] colors;
    private int radius;
    private int shadowRadius;

    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.dx = dx;
        this.dy = dy;

        shadowPaint = new Paint();//画笔
        // The shadow paint itself is transparent, so its pass adds only the shadow layer
        // configured below.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);//抗锯齿
        // The blur size is shadowRadius, and the shadow is offset by dx and dy from the shape it
        // is drawn under.
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);//设置画笔的阴影层
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();//画笔
        fillPaint.setAntiAlias(true);//抗锯齿
    }

    public static void apply(View view, int color, int cornerRadius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowBuilder shadowBuilder = new ShadowBuilder();
        ShadowDrawable dr = shadowBuilder
                .setColor(color)
                .setRadius(cornerRadius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setDx(dx)
                .setDy(dy)
                .build();

        // Uses software rendering for the view, because Paint shadow layers on shapes are not
        // drawn by hardware-accelerated canvases on many Android versions.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, dr);
    }

    /**
     * 绘制矩形/圆形
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        //绘制背景
        if (colors != null) {
            // One colour gives a solid fill. Several colours give a gradient whose two end points
            // share the same y, so it runs purely left to right. The gradient is rebuilt from the
            // current bounds on every draw.
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                Shader mShader = new LinearGradient(bounds.left, bounds.height() / 2, bounds.right, bounds.height() / 2,
                        colors, null, Shader.TileMode.CLAMP);//创建线性渐变
                fillPaint.setShader(mShader);
            }
        }
        //矩形：input:矩形区域 x方向的圆角半径 y方向的圆角半径 画笔
        if (shape == 1) {
            // Shadow pass first, fill second, so the fill covers the shape and only the blurred
            // edge of the shadow shows. The same radius is used for both corner axes.
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            //圆：input:圆心x坐标 圆心y坐标 半径 画笔
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2,
                    shadowPaint);
            // The circle is centred in the inset bounds with half the shorter side as its radius;
            // for example, 100x60 bounds give a radius of 30.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2,
                    fillPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow blends with whatever lies beneath.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter are applied to the shadow paint only; the fill paint keeps
        // its own.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Example: a 200x100 view at 0,0 with shadowRadius 18, dx 0 and dy 4 gives the shape 18,14
        // to 182,78. The shadow is shifted 4 down and blurred 18, so it reaches from y 0 to y 100,
        // exactly the view's edges.
        bounds = new RectF(left + shadowRadius - dx, top + shadowRadius - dy, right - shadowRadius - dx, bottom - shadowRadius - dy);
    }

    public static class ShadowBuilder {

        /**
         * Defaults: rectangle, 12 px corners, an 18 px shadow blur and no offset.
         */
        private int shape = 1;//矩形
        private int[] colors;//用于渐变
        private int radius = 12;//角度

        private int shadowColor = Color.parseColor("#4d000000");//阴影颜色
        private int shadowRadius = 18;//阴影弥散范围的大小
        private int dx = 0;//阴影x偏移
        private int dy = 0;//阴影y偏移

        /**
         * colors starts as a single transparent entry. setColor only overwrites that entry, so
         * drawables built here always get a single-colour fill.
         */
        public ShadowBuilder() {
            dx = 0;
            dy = 0;
            colors = new int[1];
            colors[0] = Color.TRANSPARENT;
        }

        public ShadowBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Each build returns a new drawable holding the builder's current values.
         */
        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, dx, dy);
        }

        public ShadowBuilder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShadowBuilder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public ShadowBuilder setDx(int dx) {
            this.dx = dx;
            return this;
        }

        public ShadowBuilder setDy(int dy) {
            this.dy = dy;
            return this;
        }

        public ShadowBuilder setColor(int color) {
            colors[0] = color;
            return this;
        }
    }
}
