/*
 * Touch listener for an ImageViewActivity. A press records the raw start point. On a single-finger
 * release more than 200 pixels away horizontally, a rightward move steps the activity's rotation
 * index forward and a leftward one steps it back. The listener then starts an ImageViewTask with
 * the matching degree value and sets that value as the activity result. A release with several
 * pointers or with the TouchImageView zoomed does not rotate. downX and downY at -1 mean no start
 * point is held.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import media.ImageViewTask;
import app.util.Logger;

import com.sap.sports.mobile.android.view.TouchImageView;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public final class ImageSwipeListener implements View.OnTouchListener {
  public final ImageViewActivity activity;
  public final Intent intent;
  public float downX;
  public float downY;

  public ImageSwipeListener(ImageViewActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
    downX = -1;
    downY = -1;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    if (Logger.isEnabled()) {
      Logger.debug(ImageSwipeListener.class, "Track touch event: " + event.getAction());
    }
    // Actions 0, 3 and 2 are ACTION_DOWN, ACTION_CANCEL and ACTION_MOVE; a move records a start
    // point only when none is held, so a gesture whose down was missed still gets one.
    if (event.getAction() == 0 || event.getAction() == 3 || event.getAction() == 2 && (downX < 0 || downY < 0)) {
      // Only single-pointer events set the start point, so a pinch never starts a swipe.
      if (event.getPointerCount() == 1) {
        downX = event.getRawX();
        downY = event.getRawY();
      }
    } else {
      if (event.getAction() == 1) {
        boolean isZoomed = false;
        // A release with more than one pointer just clears the start point.
        if (event.getPointerCount() > 1) {
          downX = -1;
          downY = -1;
        } else {
          if (view instanceof TouchImageView && ((TouchImageView) view).currentZoom != 1) {
            isZoomed = true;
          }
          // With no start point the delta is -1, which stays below the 200 threshold, so nothing
          // rotates.
          float deltaX = downX >= 0 ? event.getRawX() - downX : -1f;
          float deltaY = downY >= 0 ? event.getRawY() - downY : -1f;
          downX = -1;
          downY = -1;
          // The start point is already cleared, so a release while zoomed leaves the event
          // unconsumed for the zoom view.
          if (isZoomed) {
            return false;
          }
          if (Logger.isEnabled()) {
            Logger.debug(ImageSwipeListener.class, "Swipe detection. got x=" + deltaX + ", y=" + deltaY);
          }
          if (Math.abs(deltaX) > 200) {
            if (deltaX > 0) { // next rotation
              // Addition binds before the mask, which keeps the index in 0..3: from 3, 3 + 1 = 4
              // and 4 & 3 = 0.
              int rotatedIndex = activity.rotationIndex = activity.rotationIndex + 1 & 3;
              FeedItemAttachment attachment = activity.attachment;
              String rawAttachmentText = attachment.text;
              app.feed.media.PreviewImageHolder imageLoader = activity.imageViewer;
              int degrees = activity.rotations[rotatedIndex];
              ImageViewTask task = new ImageViewTask(attachment, rawAttachmentText, imageLoader, degrees);
              task.start2();
              activity.setResult(activity.rotations[activity.rotationIndex], intent);
              return true;
            } else { // previous rotation: adding 3 steps back by one
              // Worked example: from 0, 0 + 3 = 3 and 3 & 3 = 3; from 2, 5 & 3 = 1.
              int rotatedIndex = activity.rotationIndex = activity.rotationIndex + 3 & 3;
              FeedItemAttachment attachment = activity.attachment;
              String rawAttachmentText = attachment.text;
              app.feed.media.PreviewImageHolder imageLoader = activity.imageViewer;
              int degrees = activity.rotations[rotatedIndex];
              ImageViewTask task = new ImageViewTask(attachment, rawAttachmentText, imageLoader, degrees);
              task.start2();
              activity.setResult(activity.rotations[activity.rotationIndex], intent);
              return true;
            }
          } else if (Math.abs(deltaY) > 200) {
            // A vertical move beyond 200 pixels with a short horizontal one is consumed but
            // changes nothing.
            return true;
          }
        }
      }
    }
    return false;
  }
}
