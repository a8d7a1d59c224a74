/*
 * Drives zooming of a TouchImageView from pinch gestures. The start of a pinch puts the view in
 * ZOOM, which the drag listener respects, and each scale step zooms around the fingers' focus. The
 * end returns to NONE and, if the zoom left the allowed range, animates it back to the nearest
 * limit around the view's center.
 */
package com.sap.sports.mobile.android.view;

import android.view.ScaleGestureDetector;

import com.sap.sports.mobile.android.view.TouchImageView.State;

/*
 * 
 * Class for zooming operations of a TouchImageView.
 * 
 */
public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	// class of zoomable image view
	public final TouchImageView touchImageView;
	
	public ZoomScaleListener(TouchImageView touchImageView)
	{
		this.touchImageView = touchImageView;
	}
	
	/**
	 * switches the view into zoom state
	 */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        touchImageView.setState(State.ZOOM);
        return true;
    }

    /**
     * this method handles the process of scaling control
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
    	// getting scale details
    	double scaleFactor = detector.getScaleFactor();
    	float scaleFocusX = detector.getFocusX();
    	float scaleFocusY = detector.getFocusY();
    	// zoom around the focus point
    	touchImageView.zoom(scaleFactor, scaleFocusX, scaleFocusY, true);
    	// Returning true marks the step as handled, so the next factor is measured from this step
    	// rather than from the start of the pinch.
    	return true;
    }

    /**
     * animates the zoom back into the allowed range
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        super.onScaleEnd(detector);
        touchImageView.setState(State.NONE);
        boolean stopZooming = false;
        // initial scale
        float targetZoom = touchImageView.currentZoom;
        // max scale
        if (touchImageView.currentZoom > touchImageView.maxScale)
        {
            targetZoom = touchImageView.maxScale;
            stopZooming = true;
        }
        // min scale (fit to screen)
        else if (touchImageView.currentZoom < touchImageView.minScale)
        {
            targetZoom = touchImageView.minScale;
            stopZooming = true;
        }
        
        // For example, a currentZoom of 3.5 with a maxScale of 3 targets 3, while a zoom already
        // inside the range animates nothing.
        if (stopZooming)
        {
            final float x = touchImageView.viewWidth * .5f;
            final float y = touchImageView.viewHeight * .5f;
            ZoomAnimation zoomAnimation = new ZoomAnimation(touchImageView,
                            targetZoom,
                            x,
                            y,
                            true);
            // The animation is queued for the next display frame instead of running here.
            touchImageView.postOnAnimation(zoomAnimation);
        }
    }
}
