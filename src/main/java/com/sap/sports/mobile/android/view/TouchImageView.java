/*
 * Shows an image through a Matrix that the view's own touch listener and gesture detectors change:
 * pinch and double tap scale it, and flings move it. Every change goes into imageMatrix,
 * fixTranslation pulls the image back so it covers or is centred in the view, and setImageMatrix
 * shows the result. touchState tells the handlers which gesture is running. A new drawable or a
 * new size resets the view to the fitted image.
 */
package com.sap.sports.mobile.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/*
 * 
 * Image view that can be zoomed (pinch, double tap) and dragged or flung while zoomed.
 * currentZoom is relative to the image fitted into the view, so 1 means not zoomed.
 * 
 */
public class TouchImageView extends ImageView
{
	public enum State { NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM }

	// transformation of the image, set on the view after each change
	public final Matrix imageMatrix = new Matrix();
	/**
	 * Scratch buffer for imageMatrix.getValues. Each reader fills it just before reading, so its
	 * content is valid only right after that call.
	 */
	private final float[] matrixValues = new float[9];

	public State touchState = State.NONE;

	public float currentZoom = 1;
	public float minScale = 1;
	public float maxScale = 3;

	/**
	 * These are 0 until the first size change, and while they are 0, fitImageToView leaves the
	 * identity matrix.
	 */
	public int viewWidth;
	public int viewHeight;

	public final GestureDetector gestureDetector;
	public final ScaleGestureDetector scaleDetector;

	// running fling, or null
	public Fling fling;

	// listener set by users of this view; called after the view's own handling
	public OnTouchListener userTouchListener;

	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// ImageView applies setImageMatrix only with ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
		// super is called because this class's own setOnTouchListener keeps the listener in
		// userTouchListener instead of installing it.
		super.setOnTouchListener(new TouchImageTouchListener(this));
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener)
	{
		userTouchListener = listener;
	}

	public void setState(State state)
	{
		touchState = state;
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before the fields of this class exist
		if (imageMatrix != null)
			fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImageToView();
	}

	/**
	 * Scales the image to fit into the view, centered, and resets the zoom.
	 */
	private void fitImageToView()
	{
		currentZoom = 1;
		imageMatrix.reset();
		final Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0)
		{
			// Example: a 200x200 image in a 1000x500 view gets scale 2.5, is shown at 500x500 and
			// moves 250 right and 0 down.
			final float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
			imageMatrix.setScale(scale, scale);
			imageMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2, (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
		}
		setImageMatrix(imageMatrix);
	}

	/**
	 * @return width of the image as shown, in pixels
	 */
	public float getImageWidth()
	{
		final Drawable drawable = getDrawable();
		if (drawable == null)
			return 0;
		imageMatrix.getValues(matrixValues);
		return drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * @return height of the image as shown, in pixels
	 */
	public float getImageHeight()
	{
		final Drawable drawable = getDrawable();
		if (drawable == null)
			return 0;
		imageMatrix.getValues(matrixValues);
		return drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];
	}

	/**
	 * Zooms by deltaScale around the focus point. The zoom stays within minScale and maxScale, or,
	 * if stretchImageToSuper is set, within a quarter beyond them (a pinch may overshoot, the
	 * end of the pinch animates back).
	 */
	public void zoom(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper)
	{
		final float lower = stretchImageToSuper ? minScale * .75f : minScale;
		final float upper = stretchImageToSuper ? maxScale * 1.25f : maxScale;
		final float origZoom = currentZoom;
		// Example: zoom 2.8, maxScale 3 and deltaScale 1.2 without stretch give 3.36, so the zoom
		// is capped at 3 and deltaScale becomes 3 / 2.8, about 1.07. With stretch the cap is 3.75,
		// so 3.36 stays.
		currentZoom *= (float) deltaScale;
		if (currentZoom > upper)
		{
			currentZoom = upper;
			deltaScale = upper / origZoom;
		}
		else if (currentZoom < lower)
		{
			currentZoom = lower;
			deltaScale = lower / origZoom;
		}
		// Scaling about the focus point keeps the point under the fingers in place on screen. zoom
		// does not call setImageMatrix, so the change shows only once a caller sets the matrix.
		imageMatrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
		fixTranslation();
	}

	/**
	 * Keeps the image inside the view: an image smaller than the view is centered, a larger one
	 * covers the view.
	 */
	public void fixTranslation()
	{
		imageMatrix.getValues(matrixValues);
		final float transX = matrixValues[Matrix.MTRANS_X];
		final float transY = matrixValues[Matrix.MTRANS_Y];
		final float fixX = fixTrans(transX, viewWidth, getImageWidth());
		final float fixY = fixTrans(transY, viewHeight, getImageHeight());
		if (fixX != 0 || fixY != 0)
			imageMatrix.postTranslate(fixX, fixY);
	}

	private static float fixTrans(float trans, float viewSize, float contentSize)
	{
		// Example for a 1000-pixel view: a 500-pixel image at 100 gets 150 and ends centred at
		// 250. A 1500-pixel image at 50 gets -50, and at -700 it gets 200, so its right edge lines
		// up with the view's right edge.
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans < viewSize - contentSize)
			return viewSize - contentSize - trans;
		return 0;
	}

	/*
	 * Taps and flings: a single tap clicks the view, a double tap zooms in or back to fit, a
	 * fling moves a zoomed image on.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap is ignored in any state but NONE.
			if (touchState != State.NONE)
				return false;
			// A zoom of exactly minScale zooms in to maxScale; any other zoom, even one between
			// the two, goes back to minScale.
			final float targetZoom = currentZoom == minScale ? maxScale : minScale;
			postOnAnimation(new ZoomAnimation(TouchImageView.this, targetZoom, e.getX(), e.getY(), false));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A running fling is stopped so the old one stops moving the image.
			if (fling != null && fling.scroller != null)
				fling.scroller.forceFinished(true);
			fling = new Fling(TouchImageView.this, (int) velocityX, (int) velocityY);
			postOnAnimation(fling);
			return true;
		}
	}

	/*
	 * Moves the image on after a fling until the scroller stops.
	 */
	public static final class Fling implements Runnable
	{
		public final TouchImageView view;
		public OverScroller scroller;
		private int currX;
		private int currY;

		public Fling(TouchImageView view, int velocityX, int velocityY)
		{
			this.view = view;
			view.setState(State.FLING);
			scroller = new OverScroller(view.getContext());
			view.imageMatrix.getValues(view.matrixValues);
			final int startX = (int) view.matrixValues[Matrix.MTRANS_X];
			final int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
			final int imageWidth = (int) view.getImageWidth();
			final int imageHeight = (int) view.getImageHeight();
			// If the image is wider than the view, the translation may range from viewWidth -
			// imageWidth to 0, for example -500 to 0 for a 1500-pixel image in a 1000-pixel view.
			// Otherwise min and max both equal the start, so the fling cannot move the image on
			// that axis.
			final int minX = imageWidth > view.viewWidth ? view.viewWidth - imageWidth : startX;
			final int maxX = imageWidth > view.viewWidth ? 0 : startX;
			final int minY = imageHeight > view.viewHeight ? view.viewHeight - imageHeight : startY;
			final int maxY = imageHeight > view.viewHeight ? 0 : startY;
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
			currX = startX;
			currY = startY;
		}

		@Override
		public void run()
		{
			// Once the scroller is done, or a new fling has forced it to finish, it is dropped and
			// this runnable stops posting itself.
			if (scroller == null || scroller.isFinished())
			{
				scroller = null;
				return;
			}
			if (scroller.computeScrollOffset())
			{
				final int newX = scroller.getCurrX();
				final int newY = scroller.getCurrY();
				// The scroller tracks the absolute translation, so only the step since the last
				// frame is applied to the matrix.
				view.imageMatrix.postTranslate(newX - currX, newY - currY);
				view.fixTranslation();
				view.setImageMatrix(view.imageMatrix);
				currX = newX;
				currY = newY;
				view.postOnAnimation(this);
			}
			else if (view.touchState == State.FLING)
			{
				view.setState(State.NONE);
			}
		}
	}
}
