/*
 * A plain holder of the views that a full size attachment preview fills; PreviewImageCallback
 * passes it to AttachmentHelper for the image and the caption. All five fields are set once in the
 * constructor, so a holder always serves the same views and the same scaling choice.
 */
package app.feed.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a full size attachment preview: the image, the progress view shown while it loads and
 * the caption (its container and text). With scaleToWidth the image is sized to the display width.
 */
public final class PreviewImageHolder {
	public final ImageView imageView;
	public final View progressView;
	public final View captionContainer;
	public final TextView captionView;
	public final boolean scaleToWidth;

	public PreviewImageHolder(ImageView imageView, View progressView, View captionContainer, TextView captionView, boolean scaleToWidth) {
		this.imageView = imageView;
		this.progressView = progressView;
		this.captionContainer = captionContainer;
		this.captionView = captionView;
		this.scaleToWidth = scaleToWidth;
	}
}
