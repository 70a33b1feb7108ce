/*
 * Clips everything the view draws to a rounded rectangle that fills its laid-out size. draw saves
 * a layer and paints an opaque white rounded rectangle into it as a mask. It then saves a second
 * layer composited with SRC_IN, so the normal drawing survives only where the mask is. onLayout
 * resizes bounds to the view before drawing.
 */
package com.hospital.whiteboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundView extends View {
	// 圆角
	private final RectF bounds = new RectF();
	/**
	 * The start value of 600 is multiplied by screen density in initPaints, giving 1200 px at
	 * density 2. setCorner stores its argument as given, without density scaling.
	 */
	private float corner = 10 * 60f;// 圆角度大小
	private final Paint layerPaint = new Paint();
	private final Paint maskPaint = new Paint();

	public RoundView(Context context) {
		super(context);
		initPaints();
	}

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public RoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		layerPaint.setAntiAlias(true);
		layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		maskPaint.setAntiAlias(true);
		maskPaint.setColor(0xffffffff);

		final float density = getResources().getDisplayMetrics().density;
		corner = corner * density;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, corner, corner, maskPaint);
		// This layer must come after the mask is drawn, because SRC_IN keeps the view's pixels
		// only where the layer below already has coverage.
		canvas.saveLayer(bounds, layerPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		// Two layers were saved and both are restored here; each restore pops one save.
		canvas.restore();
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int width = getWidth();
		final int height = getHeight();
		bounds.set(0, 0, width, height);
	}

	public void setCorner(float corner) {
		this.corner = corner;
		invalidate();
	}
}
