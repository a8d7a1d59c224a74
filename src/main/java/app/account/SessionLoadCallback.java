/*
 * Sets a loaded picture on an avatar only while the avatar still wants the picture id that the
 * load was started for, so a late result for an avatar that has since moved on is dropped. A null
 * result and errors do nothing.
 */
package app.account;

import android.graphics.Bitmap;

import app.task.TaskListener;

import widget.AvatarView;

/**
 * Puts a picture read from the cache on the avatar, when the avatar still shows the picture that
 * was requested.
 */
public final class SessionLoadCallback implements TaskListener {
	public final String pictureId;
	public final AvatarView target;

	public SessionLoadCallback(String pictureId, AvatarView target) {
		this.pictureId = pictureId;
		this.target = target;
	}

	@Override
	public void onStart2() {}

	@Override
	public void onSuccess(Object o) {
		if (o != null && pictureId.equals(target.pictureId))
			target.setBitmap((Bitmap) o, true);
	}

	@Override
	public void onError(Exception e) {}
}
