/*
 * Shows one room's messages as a chat list with the input row below. onCreate builds a
 * reverse-laid-out list and the input row, onStart reloads the feed from the cache and schedules
 * message and person syncs, and broadcasts later call refreshFeed or markRead. setInputMode
 * switches the shared FeedItemArrayAdapter between the whole feed, one thread and one message's
 * details, and keeps feedState in step with it. The FeedCallbacks methods let the input row reload
 * the list, reset itself and move the keyboard.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemReaction;
import com.sap.sports.teamone.v2.person.Person;
import com.sap.sports.teamone.v2.room.Room;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import app.feed.ui.AttachmentOwner;
import app.feed.ui.FeedCacheEntry;
import app.feed.ui.FeedCallbacks;
import app.feed.ui.FeedMessageSync;
import app.feed.ui.InputPanel;
import app.sync.SyncManagerBase;
import app.sync3.SyncHelper;
import app.teamone.parsers.SyncLoader;
import app.util.Logger;
import request.FeedItemStateRequest;

/**
 * The chat of one room: the feed list of the room's messages with the message input row below.
 * The list has three view modes (0 the whole feed, 1 the messages of one thread, 2 the details of
 * one message); the input row sends new messages, replies, and messages into the shown thread.
 */
public class RoomFeedActivity extends RoomBaseActivity implements FeedCallbacks {

	/**
	 * View mode of the feed and the message it is about.
	 */
	public static final class FeedState {
		/**
		 * The same mode number that setInputMode stores as the adapter's viewMode.
		 */
		public int inputMode;
		public String threadRootId;
		public FeedItem selectedItem;
	}

	public final FeedState feedState = new FeedState();
	public FeedItemArrayAdapter feedAdapter;
	public RecyclerView feedList;
	public LinearLayoutManager layoutManager;
	public View inputContainer;
	public AttachmentOwner inputRow;
	public InputPanel inputPanel;
	/**
	 * Feed item to scroll to once the feed is loaded, from the "feedId" extra.
	 */
	public String pendingScrollId;

	@Override
	public void initialize() throws RestartAppException {
		super.initialize();

		if (room.isLocked()) {
			// FLAG_SECURE keeps a locked room out of screenshots and shows its content blank in
			// the recent apps list.
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void setupViews() {
		setContentView(R.layout.activity_room_feed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		feedAdapter = new FeedItemArrayAdapter(account, this, false);
		feedAdapter.threadListener = new RoomFeedClickListener(this);
		feedAdapter.selectionListener = new ActionLongClickListener(this, 0);
		feedList = (RecyclerView) findViewById(R.id.feed_list);
		// The feed holds the newest message first: laid out from the bottom, it reads as a chat.
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
		feedList.setLayoutManager(layoutManager);
		feedList.setAdapter(feedAdapter);
		feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView list, int dx, int dy) {
				// the oldest message, at the top, came into sight: the page before it is fetched
				if (dy != 0 && feedAdapter.isNormalMode() && layoutManager.findLastVisibleItemPosition() == feedAdapter.getItemCount() - 1) {
					// Runs only in the whole-feed mode and on a real scroll. A dy of 0 comes from
					// RecyclerView's own layout passes and fetches nothing. With the reversed
					// layout, the last adapter position is the topmost row.
					new FeedMessageSync(account, roomId, false, null).schedule((byte) 2);
				}
			}
		});

		// a tap on the room header opens the room's details with its members
		toolbarRoot.setOnClickListener(header -> {
			// The room details screen needs both extras: BaseAccountActivity resolves the account
			// from accountId.
			Intent intent = new Intent(this, RoomDetailsActivity.class);
			intent.putExtra("accountId", account.accountId);
			intent.putExtra("roomId", roomId);
			startActivity(intent);
		});

		inputContainer = findViewById(R.id.feed_input_container);
		// The input row shares the adapter's playbackController, so the list and the input
		// previews use one player.
		inputRow = new AttachmentOwner(account, roomId, inputContainer, null, this, feedAdapter.playbackController);
		inputRow.registerLaunchers(this, true);
		inputPanel = new InputPanel(this, inputRow);

		// Read here and consumed by the first refreshFeed that finds the item, so a later refresh
		// does not jump again.
		pendingScrollId = getIntent().getStringExtra("feedId");
		resetInputState();
		if (getIntent().getBooleanExtra("NewMessage", false)) {
			// Only with the "NewMessage" extra set does the input field get focus, for a new
			// message.
			inputRow.getInputField().requestFocus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The cached feed shows at once. The syncs scheduled next reach the list only through a
		// later refreshFeed, such as on a "feed" or "person" broadcast.
		refreshFeed();
		// fetch the messages posted since the last sync
		new FeedMessageSync(account, roomId, true, null).schedule((byte) 2);
		// the persons of the rooms, for the senders' names
		new SyncLoader(account, 0).schedule((byte) 4);
		markRead();
	}

	/**
	 * The shown room is read: once its badge is queued as 0, the outbound room sync tells the
	 * server that its messages were seen.
	 */
	public final void markRead() {
		// A pending SyncHelper entry for the room means a save is already queued, so a second one
		// is not added. A badge of 0 needs none.
		if (room != null && room.badgeCount > 0 && !SyncHelper.hasEntry(account, Room.ENTITY_TYPE, roomId)) {
			Room read = (Room) StreamUtil.deepCopy(room);
			// The Room handed to saveObject has badgeCount 0.
			read.badgeCount = 0;
			SyncHelper.saveObject(account, read);
		}
	}

	@Override
	public void onBackPressed() {
		// from a thread or the details of a message back to the whole feed
		if (!feedAdapter.isNormalMode()) {
			// Taken before setInputMode clears the root id, so the whole feed can scroll back to
			// the thread's root.
			String rootId = feedAdapter.threadRootId;
			resetInputState();
			setInputMode(0, null, null);
			if (rootId != null) {
				scrollToMessage(rootId);
			}
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Reloads the room's messages from the feed cache into the list.
	 */
	public final void refreshFeed() {
		// May be null when nothing is cached; setItems then gets null unless the outbox adds
		// messages.
		List items = (List) FeedCacheEntry.forRoom(account, roomId).load();
		// messages in the outbox show until the server's copy takes their place
		synchronized (account.store) {
			Map outbox = (Map) account.store.read(FeedCacheEntry.buildCacheKey(roomId));
			if (outbox != null && !outbox.isEmpty()) {
				// A copy is merged, so the list the cache returned is not changed.
				ArrayList shown = items == null ? new ArrayList() : new ArrayList(items);
				for (Object pending : outbox.values()) {
					// A negative result means no item with that id was listed, so the pending
					// message is appended. For example, a cache of A and B with outbox B' and C
					// shows A, B' and C after sorting.
					if (pending != null && FeedItemArrayAdapter.replaceItem(shown, (FeedItem) pending) < 0) {
						shown.add(pending);
					}
				}
				Collections.sort(shown);
				items = shown;
			}
		}
		feedAdapter.setItems(items);
		if (feedAdapter.isThreadMode() && feedAdapter.threadRoot != null && !feedAdapter.threadRoot.isOwn) {
			// reactionsOf leaves out reactions whose person is not yet in personStore, so the list
			// is rebuilt on each refresh once more persons are loaded.
			feedAdapter.otherReactions = reactionsOf(feedAdapter.threadRoot);
		}
		if (feedAdapter.searchQuery != null && !feedAdapter.searchQuery.isEmpty()) {
			feedAdapter.updateSearchResults();
		}
		feedAdapter.notifyDataSetChanged();
		// The scroll waits until the item is listed, because an id that is not loaded yet would
		// find no position.
		if (pendingScrollId != null && feedAdapter.itemsById.containsKey(pendingScrollId)) {
			scrollToMessage(pendingScrollId);
			pendingScrollId = null;
		}
	}

	/**
	 * Switches the feed to a view mode: 0 the whole feed, 1 the thread of rootId, 2 the details of
	 * item. The item is kept as the selected one for the item actions.
	 */
	public final void setInputMode(int mode, String rootId, FeedItem item) {
		feedState.inputMode = mode;
		feedState.threadRootId = rootId;
		feedState.selectedItem = item;

		feedAdapter.viewMode = mode;
		feedAdapter.threadRootId = rootId;
		feedAdapter.threadRoot = item;
		// The section lists are emptied here; MultiViewHolder reads them to find the section
		// headers.
		feedAdapter.ownReactions = null;
		feedAdapter.ownComments = null;
		feedAdapter.ownAttachments = null;
		feedAdapter.otherReactions = item != null && !item.isOwn ? reactionsOf(item) : null;
		feedAdapter.updateThreadItems();
		// the details of a message read from the top: header, message, then its sections
		layoutManager.setReverseLayout(mode != 2);
		feedAdapter.notifyDataSetChanged();
	}

	/**
	 * Brings the input row back to a plain new message: no reply, no thread, the normal background
	 * and the attachment options shown.
	 */
	public final void resetInputState() {
		inputPanel.clear();
		// Color 0 is fully transparent, which clears a background set for a reply or a thread.
		inputContainer.setBackgroundColor(0);
		inputPanel.optionsView.setVisibility(View.VISIBLE);
		inputPanel.refresh();
		// Drops any extra padding added while the input row was taller.
		updateInputLayout(0, 0);
	}

	/**
	 * Keeps the last rows of the list clear of the input row: top and bottom are extra paddings
	 * of the list in pixels.
	 */
	public final void updateInputLayout(int top, int bottom) {
		// Only the top and bottom paddings change; left and right are kept.
		feedList.setPadding(feedList.getPaddingLeft(), top, feedList.getPaddingRight(), bottom);
		inputContainer.requestLayout();
	}

	/**
	 * Scrolls the list to the message with the given feed id and marks it as the highlighted row.
	 */
	public final void scrollToMessage(String feedId) {
		ArrayList items = feedAdapter.getActiveItems();
		for (int i = 0; i < items.size(); i++) {
			if (feedId.equals(((FeedItem) items.get(i)).feedId)) {
				// The first item row sits one below the header row, so index 4 becomes position 5.
				// In thread mode the found item is the root, at position 1.
				int position = feedAdapter.isThreadMode() ? 1 : i + 1;
				feedAdapter.highlightedPosition = position;
				// Offset 0 puts the row at the start edge of the list, which is the bottom in the
				// reversed layout.
				layoutManager.scrollToPositionWithOffset(position, 0);
				return;
			}
		}
	}

	/**
	 * The reactions of other people on a message, as person and reaction text.
	 */
	public final ArrayList reactionsOf(FeedItem item) {
		ArrayList list = new ArrayList();
		if (item.reactions != null) {
			for (FeedItemReaction reaction : item.reactions) {
				Person person = feedAdapter.personStore.findPerson(reaction.personId);
				if (person != null) {
					// A reaction whose person is not found is skipped.
					list.add(new Pair<Person, CharSequence>(person, reaction.reaction));
				}
			}
		}
		return list;
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		// Also returns for intents handled before onCreate has built the adapter.
		if (!isForAccount(intent) || feedAdapter == null) {
			return;
		}
		String action = intent.getAction();
		if ("feed".equals(action) || "person".equals(action)) {
			refreshFeed();
		}
		else if ("room".equals(action) && intent.getIntExtra("reason", -1) == 1) {
			// a room list sync brought a new badge while the room is shown
			markRead();
		}
		else if ("file".equals(action)) {
			// without a feed id the files of the whole room changed
			String feedId = intent.getStringExtra("feedId");
			if (feedId == null) {
				refreshFeed();
			}
			else {
				// A file change for one message only takes out the rows holding that file, without
				// a reload.
				feedAdapter.removeItemsWithFile(feedId);
			}
		}
		else if ("feedItemState".equals(action)) {
			// details of an own message, for the message shown in mode 2
			String feedId = intent.getStringExtra("feedId");
			// The state applies only while the thread of that same message is shown; a state for
			// any other message is ignored.
			if (feedAdapter.isThreadMode() && feedAdapter.threadRoot != null && feedAdapter.threadRoot.feedId.equals(feedId)) {
				try {
					FeedItemStateRequest.applyTo(feedAdapter, intent.getStringExtra("state"));
				}
				catch (JSONException e) {
					// An unreadable state is only logged, and the list is still redrawn below.
					Logger.warn(getClass(), "Unreadable message state for " + feedId);
				}
				feedAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public HashSet createActionFilters() {
		// The base set already holds "account"; each action added here reaches handleIntent above.
		HashSet hashSet = super.createActionFilters();
		hashSet.add("feed");
		hashSet.add("file");
		hashSet.add("feedItemState");
		hashSet.add("person");
		return hashSet;
	}

	// FeedCallbacks of the input row

	@Override
	public void reload() {
		refreshFeed();
	}

	@Override
	public void clear() {
		resetInputState();
	}

	@Override
	public void pause() {
		// the attachment panel opens over the list: the keyboard goes away
		SyncManagerBase.inputMethodManager.hideSoftInputFromWindow(inputContainer.getWindowToken(), 0);
	}

	@Override
	public void resume() {
		// a message was sent: the reply is done, the thread stays
		inputPanel.replyActive = false;
		inputPanel.replyMessageId = null;
		inputPanel.replyItem = null;
		inputPanel.replyPreview = null;
		refreshFeed();
		// Position 0 is the newest message, at the bottom of the reversed list, so the sent
		// message comes into view.
		feedList.scrollToPosition(0);
	}

	@Override
	public FeedItem findItem(String feedId) {
		// Returns null for an id that is not loaded.
		return (FeedItem) feedAdapter.itemsById.get(feedId);
	}

	@Override
	public void closeItem() {
		// the feed screen shows no dialog of the input row to close
	}

	/**
	 * The input row is about to show its picked attachments: the keyboard goes away.
	 */
	public void beforeAttachmentsShown() {
		pause();
	}

	/**
	 * The input row grew by its attachment previews: the newest messages stay in sight.
	 */
	public void onAttachmentsShown() {
		// In thread mode the position in the thread is kept; in the other modes position 0 is
		// shown.
		if (!feedAdapter.isThreadMode()) {
			feedList.scrollToPosition(0);
		}
	}
}
