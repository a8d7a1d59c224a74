/*
 * Wraps one attachment tile view, finds its parts by child position, and offers sizing and
 * unbinding of the tile. TileImageCallback compares boundAttachmentId with its own attachment
 * before drawing, so the bound id decides which load result may reach the tile.
 */
package app.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BitmapUtils;
import widget.AvatarView;

/**
 * One attachment tile: the picture pair (an AvatarView over the tile's first two image views),
 * the type icon and play overlays, and the caption. A tile layout holds, in this order, the two
 * picture views, the icon view, the play view and, as its last child, the caption TextView.
 * boundAttachmentId is the attachment the tile shows; load results for another id are dropped.
 */
public final class ImageHolder {
	public final View root;
	public final AvatarView avatar;
	public final ImageView imageView;
	public final ImageView iconView;
	public final ImageView playView;
	public final TextView textView;
	public View.OnClickListener listener;
	public String boundAttachmentId;

	public ImageHolder(View view) {
		root = view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children 0 and 1 must be ImageViews, or the casts throw ClassCastException.
			avatar = new AvatarView(0, (ImageView) group.getChildAt(0), (ImageView) group.getChildAt(1));
			// The icon and play views are optional: too few children, or a non-ImageView at that
			// slot, gives null.
			iconView = group.getChildCount() > 2 && group.getChildAt(2) instanceof ImageView ? (ImageView) group.getChildAt(2) : null;
			playView = group.getChildCount() > 3 && group.getChildAt(3) instanceof ImageView ? (ImageView) group.getChildAt(3) : null;
			// A tile with only the two picture views has an ImageView last, so textView is null
			// there.
			View last = group.getChildAt(group.getChildCount() - 1);
			textView = last instanceof TextView ? (TextView) last : null;
		} else {
			avatar = new AvatarView(view);
			iconView = null;
			playView = null;
			textView = null;
		}
		imageView = avatar.primaryImage;
	}

	/**
	 * Here root is the primary image itself, so setSize and setHeight size that image.
	 */
	public ImageHolder(AvatarView avatar) {
		root = avatar.primaryImage;
		this.avatar = avatar;
		imageView = avatar.primaryImage;
		iconView = null;
		playView = null;
		textView = null;
	}

	/** Unbinds the tile: pending loads for the previous attachment no longer reach it. */
	public void cancel() {
		// Clearing both ids makes TileImageCallback and ImageLoadCallback drop any later result
		// for the old picture, because their equals checks fail against null.
		boundAttachmentId = null;
		avatar.pictureId = null;
		avatar.setPlaceholder(null);
	}

	/** Makes the tile a square of the given size in pixels. */
	public void setSize(int size) {
		BitmapUtils.setViewSize(root, size, size);
	}

	public void setHeight(int height) {
		BitmapUtils.setViewHeight(root, height);
	}

	/** Caps the width of the picture views, keeping the picture's aspect ratio. */
	public void setMaxWidth(int width) {
		avatar.primaryImage.setAdjustViewBounds(true);
		avatar.primaryImage.setMaxWidth(width);
		avatar.secondaryImage.setAdjustViewBounds(true);
		avatar.secondaryImage.setMaxWidth(width);
	}
}
