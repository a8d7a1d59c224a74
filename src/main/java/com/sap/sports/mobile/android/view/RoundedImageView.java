/*
 * Clips the image to a rounded rectangle. updatePath rebuilds a shared Path from the view size and
 * the four public radii, on every size change and on applyRadii, and onDraw clips to that path
 * around the ImageView drawing. Radii set without calling applyRadii take effect only at the next
 * size change.
 */
package com.sap.sports.mobile.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose corners are cut round, each with its own radius in pixels. Set the radii, then
 * call applyRadii() to redraw with them.
 */
public class RoundedImageView extends ImageView {
	public float topLeftRadius;
	public float topRightRadius;
	public float bottomRightRadius;
	public float bottomLeftRadius;

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Rebuilds the outline from the four radii and redraws. */
	public void applyRadii() {
		updatePath(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePath(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!clipPath.isEmpty()) {
			// Saving and restoring the canvas keeps the clip from reaching anything drawn after
			// the image.
			int save = canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		} else {
			super.onDraw(canvas);
		}
	}

	private void updatePath(int w, int h) {
		clipPath.reset();
		bounds.set(0, 0, w, h);
		// Path.addRoundRect takes x and y radius pairs clockwise from the top left, so each corner
		// is a circular arc with its one radius.
		clipPath.addRoundRect(bounds, new float[] {
				topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
				bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius }, Path.Direction.CW);
	}
}
