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

	void dismiss();
}
