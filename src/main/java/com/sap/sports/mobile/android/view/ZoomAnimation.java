/*
 * Drives a timed zoom of a TouchImageView as a Runnable that re-posts itself. The constructor
 * records the view's current zoom and the start time, and switches the view to ANIMATE_ZOOM. Each
 * run applies one frame and posts itself again on the next animation frame. Once the eased
 * progress reaches 1, the view's state returns to NONE.
 */
package com.sap.sports.mobile.android.view;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.sap.sports.mobile.android.view.TouchImageView.State;

/*
 * 
 * Animates the zoom of a TouchImageView to a target zoom around a focus point.
 * 
 */
public final class ZoomAnimation implements Runnable
{
	private static final float ZOOM_TIME = 300;

	public final TouchImageView touchImageView;
	private final float startZoom;
	private final float targetZoom;
	private final float focusX;
	private final float focusY;
	private final boolean stretchImageToSuper;
	private final long startTime;
	private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

	public ZoomAnimation(TouchImageView touchImageView, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper)
	{
		this.touchImageView = touchImageView;
		this.startZoom = touchImageView.currentZoom;
		this.targetZoom = targetZoom;
		this.focusX = focusX;
		this.focusY = focusY;
		this.stretchImageToSuper = stretchImageToSuper;
		this.startTime = System.currentTimeMillis();
		touchImageView.setState(State.ANIMATE_ZOOM);
	}

	@Override
	public void run()
	{
		// Progress is the elapsed milliseconds over ZOOM_TIME, capped at 1 and then eased. At 150
		// ms the linear 0.5 eases to 0.5, so a zoom from 1 to 3 asks for 2, passed on as 2 divided
		// by currentZoom. The cap makes the last frame ask for exactly targetZoom.
		final float t = interpolator.getInterpolation(Math.min(1f, (System.currentTimeMillis() - startTime) / ZOOM_TIME));
		final double zoom = startZoom + t * (targetZoom - startZoom);
		touchImageView.zoom(zoom / touchImageView.currentZoom, focusX, focusY, stretchImageToSuper);
		touchImageView.setImageMatrix(touchImageView.imageMatrix);
		if (t < 1f)
			touchImageView.postOnAnimation(this);
		else
			touchImageView.setState(State.NONE);
	}
}
