package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The edit screens' magnifier: shows the image around a point, enlarged, with a cross at the
 * point.
 */
public class LensView extends ImageView {
	private float centerX, centerY, zoom = 2.0f;
	private final Paint cross = new Paint();

	public LensView(Context c) {
		this(c, null);
	}

	public LensView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setScaleType(ScaleType.MATRIX);
		cross.setColor(0xffff3030);
		cross.setStrokeWidth(2);
	}

	/** Centres the lens on (x, y) in the image's own pixels, enlarged zoom times. */
	public void setCenter(float x, float y, float zoom) {
		centerX = x;
		centerY = y;
		this.zoom = zoom;
		Matrix m = new Matrix();
		m.setScale(zoom, zoom);
		m.postTranslate(getWidth() / 2f - x * zoom, getHeight() / 2f - y * zoom);
		setImageMatrix(m);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawLine(cx - 10, cy, cx + 10, cy, cross);
		canvas.drawLine(cx, cy - 10, cx, cy + 10, cross);
	}
}
