/*
 * Decodes a local attachment file scaled to ImageLoader.maxImageSize, rotates it by the given
 * orientation, and then puts it into the preview holder with its caption. The bitmap field carries
 * the image from doWork to onResult, and onResult changes the holder only when doWork produced
 * one.
 */
package media;

import android.graphics.Bitmap;

import app.feed.ImageLoader;
import app.feed.media.AttachmentHelper;
import app.feed.media.PreviewImageHolder;
import app.task.BackgroundTask;
import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;

/**
 * Shows the image of a picked (local) attachment turned to an EXIF orientation, with its caption.
 * The image is read from the attachment's temporary file.
 */
public final class ImageViewTask extends BackgroundTask {
	public final FeedItemAttachment attachment;
	public final String text;
	public final PreviewImageHolder holder;
	public final int orientation;
	/**
	 * Result of doWork. It stays null until a decode succeeds.
	 */
	public Bitmap bitmap;

	public ImageViewTask(FeedItemAttachment attachment, String text, PreviewImageHolder holder, int orientation) {
		this.attachment = attachment;
		this.text = text;
		this.holder = holder;
		this.orientation = orientation;
	}

	@Override
	public final void doWork() {
		File file = attachment.temporaryFileDescriptor();
		// When there is no file, or the file cannot be read, decoding is skipped and onResult
		// leaves the holder as it was.
		if (file != null && file.canRead()) {
			try {
				// Scaling happens before the orientation is applied, so the rotation works on the
				// smaller bitmap.
				bitmap = BitmapUtils.applyOrientation(BitmapUtils.decodeScaledFile(file, ImageLoader.maxImageSize), orientation);
			} catch (Exception e) {
				// A decode failure leaves the bitmap null, so the view keeps its current image.
				Logger.error(ImageViewTask.class, "Error while loading image: " + e.getMessage());
			}
		}
	}

	@Override
	public final void onResult() {
		if (bitmap != null) {
			AttachmentHelper.showBitmap(holder, bitmap);
			// The caption is set only together with an image, so a failed load also keeps the
			// previous caption.
			AttachmentHelper.setCaption(holder, text);
		}
	}
}
