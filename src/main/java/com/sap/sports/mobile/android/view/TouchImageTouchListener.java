/*
 * Pans a TouchImageView's matrix with one finger, after first handing every event to the view's
 * gesture and scale detectors. It reads and writes the view's shared touchState. Panning runs only
 * in NONE, DRAG or FLING, so once the scale listener switches to ZOOM the movement here is
 * skipped. After each event the matrix is pushed to the view and the user's listener is notified.
 */
package com.sap.sports.mobile.android.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sap.sports.mobile.android.view.TouchImageView.State;

/*
 * 
 * Touch listener that handles dragging of a TouchImageView.
 * 
 */
public final class TouchImageTouchListener implements View.OnTouchListener
{
	public final TouchImageView touchImageView;
	
	// point for last touch of user
	public final PointF lastTouchPoint;
	
	public TouchImageTouchListener(TouchImageView touchImageView)
	{
		this.touchImageView = touchImageView;
		this.lastTouchPoint = new PointF();
	}
	
	@Override
    public boolean onTouch(View view, MotionEvent event)
    {
    	// The detectors run first so that a pinch can move the state to ZOOM before the drag
    	// switch below is checked.
    	touchImageView.gestureDetector.onTouchEvent(event);
    	touchImageView.scaleDetector.onTouchEvent(event);
    	
    	PointF touchPoint = new PointF(event.getX(), event.getY());
    	if (touchImageView.touchState == State.NONE || touchImageView.touchState == State.DRAG || touchImageView.touchState == State.FLING)
    	{
    		switch (event.getAction())
    		{
    			case MotionEvent.ACTION_DOWN:
    				lastTouchPoint.set(touchPoint);
    				// cancel a running fling
    				if (touchImageView.fling != null && touchImageView.fling.scroller != null)
    				{
    					touchImageView.fling.view.setState(State.NONE);
    					touchImageView.fling.scroller.forceFinished(true);
    				}
    				touchImageView.setState(State.DRAG);
    				break;

    			case MotionEvent.ACTION_MOVE:
    				if (touchImageView.touchState == State.DRAG)
    				{
    					// check how much have we been dragged
    					final float dx = touchPoint.x - lastTouchPoint.x;
    					final float dy = touchPoint.y - lastTouchPoint.y;
    					// only move along an axis where the image is larger than the view
    					final float viewWidth = touchImageView.viewWidth;
    					// An axis is locked when the image fits: an image 800 wide in a view 1080
    					// wide gives deltaX 0.
    					final float deltaX = touchImageView.getImageWidth() <= viewWidth ? 0 : dx;
    					final float viewHeight = touchImageView.viewHeight;
    					final float deltaY = touchImageView.getImageHeight() <= viewHeight ? 0 : dy;
    					touchImageView.imageMatrix.postTranslate(deltaX, deltaY);
    					// keep the image inside the view bounds
    					touchImageView.fixTranslation();
    					// Storing the current point keeps each move relative to the previous event
    					// rather than to the first press.
    					lastTouchPoint.set(touchPoint.x, touchPoint.y);
    				}
    				break;

    			case MotionEvent.ACTION_UP:
    				touchImageView.setState(State.NONE);
    				break;

    			case MotionEvent.ACTION_POINTER_UP:
    				touchImageView.setState(State.NONE);
    				break;
    		}
    	}
    	
    	// set transformation to the main view matrix
    	touchImageView.setImageMatrix(touchImageView.imageMatrix);
    	
    	// calling users' own listener
    	if (touchImageView.userTouchListener != null)
    	{
            touchImageView.userTouchListener.onTouch(view, event);
    	}
    	// Always consuming the event keeps the later move and up events coming, and the result of
    	// the user's listener is ignored.
    	return true;
    }

}
