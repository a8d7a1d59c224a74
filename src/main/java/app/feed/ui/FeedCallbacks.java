package app.feed.ui;

import com.sap.sports.teamone.v2.feed.FeedItem;

/**
 * Callbacks a feed screen exposes to its hosts; findItem looks an item up by its feed id.
 */
public interface FeedCallbacks
{
	void reload();

	void clear();

	void pause();

	void resume();

	FeedItem findItem(String feedId);

	/** Called when the input row leaves its send state; a host showing one item closes nothing. */
	void closeItem();

	/** Called before the input row switches to its send state with picked attachments. */
	void beforeAttachmentsShown();

	/** Called after the input row has switched to its send state with picked attachments. */
	void onAttachmentsShown();
}
