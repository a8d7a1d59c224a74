/*
 * Checks mergeItems on a ChangeSet: the server item M2 carries the pending item's client message
 * id C2, so it replaces the local item instead of sitting beside it. The result is newest first by
 * createdAt.
 */
package app.feed.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.persistence.ChangeSet;

import com.sap.sports.teamone.v2.feed.FeedItem;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)   // a merge rule: no app start needed
public class FeedCacheEntryTest {

	@Test
	public void serverCopyTakesThePlaceOfThePendingMessageByItsClientMessageId() {
		FeedItem older = item("M1", "M1", 1000);
		FeedItem pending = item("C2", "C2", 2000);
		pending.isLocal = true;
		FeedItem sent = item("M2", "C2", 2001);
		ChangeSet changes = new ChangeSet();
		changes.oldItems = Arrays.asList(older, pending);
		changes.newItems = Arrays.asList(sent);

		// sent at 2001 ms comes before older at 1000 ms, and pending at 2000 ms is gone.
		assertEquals(Arrays.asList(sent, older), new FeedCacheEntry(null, "R1").mergeItems(changes));
	}

	private static FeedItem item(String feedId, String clientMessageId, long createdAt) {
		FeedItem item = new FeedItem();
		item.feedId = feedId;
		item.clientMessageId = clientMessageId;
		item.createdAt = new DateTime(createdAt);
		return item;
	}
}
