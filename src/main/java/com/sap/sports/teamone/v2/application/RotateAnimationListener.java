/*
 * Acts only when an animation ends: it removes the animation from the image view. In mode 0 it
 * also sets a fixed rotation of -180 degrees, so the view keeps that angle once the animation's
 * transform is gone; other modes only clear. Start and repeat events do nothing.
 */
package com.sap.sports.teamone.v2.application;

import android.view.animation.Animation;
import android.widget.ImageView;

public final class RotateAnimationListener implements Animation.AnimationListener {
	public final ImageView arrow;
	public final int mode;

	public RotateAnimationListener(ImageView imageView, int n) {
		this.mode = n;

		this.arrow = imageView;
	}

	private void animationEnded(Animation animation) {
	}

	private void animationStarted(Animation animation) {
	}

	private void animationRepeated(Animation animation) {
	}

	private void animationReset(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		switch (this.mode) {
		case 0:
			// clearAnimation drops the animated transform, so the static rotation set next decides
			// the final angle.
			this.arrow.clearAnimation();
			this.arrow.setRotation(-180.0f);
			break;
		default:
			this.arrow.clearAnimation();
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		switch (this.mode) {
		case 0:
		default:
			break;
		}
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		switch (this.mode) {
		case 0:
		default:
			break;
		}
	}
}
