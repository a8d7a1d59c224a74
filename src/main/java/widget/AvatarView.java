/*
 * Applies placeholder, picture and click listener changes to one or two image views alike, and
 * offers static 300 ms fade and slide animations. The one-view constructor passes the same view
 * twice with flags 0, and views() then yields it once, so nothing is set or animated twice.
 */
package widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Shows a picture over a placeholder on one image view (the layouts' avatar ImageView), or on a
 * pair of image views. The placeholder is the view's background and the picture its image, so a
 * picture with transparent parts shows the placeholder through. pictureId is the id of the picture
 * last requested for the view; load callbacks compare it to drop results for a recycled view.
 */
public final class AvatarView {
	public final int flags;
	public final ImageView primaryImage;
	public final ImageView secondaryImage;
	public String pictureId;

	public AvatarView(View view) {
		// The view must be an ImageView; it serves as both primary and secondary, which views()
		// collapses to one.
		this(0, (ImageView) view, (ImageView) view);
	}

	public AvatarView(int flags, ImageView primaryImage, ImageView secondaryImage) {
		this.flags = flags;
		this.primaryImage = primaryImage;
		this.secondaryImage = secondaryImage;
	}

	/** Clears the picture and shows the placeholder (none when null). */
	public void setPlaceholder(Bitmap placeholder) {
		for (ImageView v : views()) {
			// Each view gets its own BitmapDrawable, made with that view's resources so the bitmap
			// is scaled for its density.
			v.setBackground(placeholder == null ? null : new BitmapDrawable(v.getResources(), placeholder));
			v.setImageBitmap(null);
		}
	}

	/** Shows the picture over the placeholder, fading it in when animate is set. */
	public void setBitmap(Bitmap bitmap, boolean animate) {
		for (ImageView v : views()) {
			v.setImageBitmap(bitmap);
			// A null bitmap just clears the picture, with no fade.
			if (animate && bitmap != null)
				v.startAnimation(fadeInAnimation());
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		for (ImageView v : views())
			v.setOnClickListener(listener);
	}

	private ImageView[] views() {
		// Compares references, so only the very same view object counts as one.
		return primaryImage == secondaryImage ? new ImageView[] { primaryImage } : new ImageView[] { primaryImage, secondaryImage };
	}

	public static Animation fadeInAnimation() {
		Animation a = new AlphaAnimation(0f, 1f);
		a.setDuration(300);
		return a;
	}

	public static Animation fadeOutAnimation() {
		Animation a = new AlphaAnimation(1f, 0f);
		a.setDuration(300);
		return a;
	}

	/** Slides a panel in from above its place. */
	public static Animation slideIn() {
		// Y runs from -1 to 0 times the view's own height, so a 200 px tall panel starts 200 px
		// above its place and ends in it.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		a.setDuration(300);
		return a;
	}

	/** Slides a panel out upwards. */
	public static Animation slideOut() {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		a.setDuration(300);
		return a;
	}
}
