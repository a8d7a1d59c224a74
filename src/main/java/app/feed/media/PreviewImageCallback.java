/*
 * A listener of an attachment image download that fills the full size preview views: the full
 * image first, then the caption text.
 */
package app.feed.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.task.TaskListener;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Shows the downloaded image of an attachment (the full image of the Bitmap[] of full image and
 * preview) in a full size preview, with its caption.
 */
public final class PreviewImageCallback implements TaskListener {
	public final AccountRecord accountRecord;
	public final FeedItemAttachment attachment;
	public final String text;
	public final PreviewImageHolder holder;

	public PreviewImageCallback(AccountRecord accountRecord, FeedItemAttachment attachment, String text, PreviewImageHolder holder) {
		this.accountRecord = accountRecord;
		this.attachment = attachment;
		this.text = text;
		this.holder = holder;
	}

	@Override
	public void onStart2() {}

	@Override
	public void onSuccess(Object o) {
		Bitmap[] bitmaps = (Bitmap[]) o;
		// A null result or a missing full image leaves the preview as it was; errors are ignored
		// as well, so nothing is shown in those cases.
		if (bitmaps != null && bitmaps[0] != null) {
			AttachmentHelper.showBitmap(holder, bitmaps[0]);
			AttachmentHelper.setCaption(holder, text);
		}
	}

	@Override
	public void onError(Exception e) {}
}
