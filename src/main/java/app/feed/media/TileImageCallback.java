/*
 * A listener for image and thumbnail loads of an attachment tile. It picks the preview bitmap out
 * of the result and draws it through AttachmentHelper, but only while the tile's boundAttachmentId
 * still names this attachment; start and error do nothing.
 */
package app.feed.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.feed.ImageHolder;
import app.task.TaskListener;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Shows a loaded preview in an attachment tile, unless the tile shows another attachment by now.
 * Kind 0 takes the preview of an image download's result (Bitmap[] of full image and preview),
 * kind 1 the Bitmap of a preview or thumbnail load.
 */
public final class TileImageCallback implements TaskListener {
	public final AccountRecord accountRecord;
	public final FeedItemAttachment attachment;
	public final ImageHolder imageHolder;
	public final int videoDownloadState;
	public final int kind;

	public TileImageCallback(AccountRecord accountRecord, FeedItemAttachment attachment, ImageHolder imageHolder, int videoDownloadState, int kind) {
		this.accountRecord = accountRecord;
		this.attachment = attachment;
		this.imageHolder = imageHolder;
		this.videoDownloadState = videoDownloadState;
		this.kind = kind;
	}

	@Override
	public void onStart2() {}

	@Override
	public void onSuccess(Object o) {
		Bitmap bitmap;
		// The instanceof checks make a result of the wrong type count as no bitmap instead of
		// throwing.
		if (kind == 0)
			bitmap = o instanceof Bitmap[] ? ((Bitmap[]) o)[1] : null;
		else
			bitmap = o instanceof Bitmap ? (Bitmap) o : null;
		// An attachment without an id never draws, since a null id is never taken as a match.
		if (bitmap != null && attachment.attachmentId != null && attachment.attachmentId.equals(imageHolder.boundAttachmentId))
			AttachmentHelper.showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState, bitmap, true);
	}

	@Override
	public void onError(Exception e) {}
}
