/*
 * Delivers one of the two bitmaps of a crop result to an avatar, picked by index and guarded by
 * the picture id the avatar is showing.
 */
package app.feed;

import android.graphics.Bitmap;

import app.task.TaskListener;

import widget.AvatarView;

/**
 * Puts one bitmap of a crop task's result (preview at 0, cropped picture at 1) on the avatar, when
 * the avatar still shows the picture that was requested.
 */
public final class ImageLoadCallback implements TaskListener {
	public final String pictureId;
	public final AvatarView target;
	public final int index;

	public ImageLoadCallback(String pictureId, AvatarView target, int index) {
		this.pictureId = pictureId;
		this.target = target;
		this.index = index;
	}

	@Override
	public void onStart2() {}

	@Override
	public void onSuccess(Object o) {
		Bitmap[] bitmaps = (Bitmap[]) o;
		// After ImageHolder.cancel, or a rebind to another picture, the ids differ and the stale
		// bitmap is dropped.
		if (bitmaps != null && pictureId.equals(target.pictureId))
			target.setBitmap(bitmaps[index], true);
	}

	@Override
	public void onError(Exception e) {}
}
