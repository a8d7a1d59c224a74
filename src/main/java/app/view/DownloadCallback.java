/*
 * Listens to the downloads started for one feed item. Once all of them have finished, it runs
 * holder.adapter4, but only if the holder still shows that feed id.
 */
package app.view;

import app.feed.media.AttachmentListener;
import app.feed.ui.AbstractFeedItemHolder;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Ends the "download missing videos" action of a feed item: when all its downloads are done, the
 * feed is rebound so the item shows its new download state, if the holder still shows the item.
 */
public final class DownloadCallback implements AttachmentListener {
	public final AbstractFeedItemHolder holder;
	public final String feedId;

	public DownloadCallback(AbstractFeedItemHolder holder, String feedId) {
		this.holder = holder;
		this.feedId = feedId;
	}

	/**
	 * Results for single attachments are ignored; only the end of all the downloads leads to any
	 * action.
	 */
	@Override
	public void onSuccess(FeedItemAttachment attachment) {}

	@Override
	public void onError(Exception e, FeedItemAttachment attachment) {}

	@Override
	public void onFinished() {
		// The download button carries the feed id of the bound item.
		if (feedId.equals(holder.downloadButton.getTag()))
			holder.adapter4.run();
	}
}
