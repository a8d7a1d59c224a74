/*
 * Binds one feed message to a recycled list row. bind calls loadItem to fetch the item, its
 * visible neighbours and its author, and to derive the grouping flags. It then sets the time,
 * avatar, author or send status, bubble shape, read-confirmation text, reaction summary, reaction
 * button and thread preview. The MediaControls methods act on the message here, not on media: they
 * report reply support, return or save the current user's reaction, open the thread, switch the
 * input to editing or replying, and copy the text. Most of them read item, which is valid only
 * between bind and unbind.
 */
package app.feed.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.api.VersionInfo;
import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.base.view.RelativeTimeView;
import com.sap.sports.teamone.v2.application.ActionLongClickListener;
import com.sap.sports.teamone.v2.application.PersonCardHelper;
import com.sap.sports.teamone.v2.application.RoomFeedActivity;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemReaction;
import com.sap.sports.teamone.v2.feed.FeedOutboundSync;
import com.sap.sports.teamone.v2.person.Person;

import widget.AvatarView;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;
import app.util2.ReactionCount;
import app.feed.ImageLoader;
import request.FeedItemStateRequest;
import span.ReactionSpan;
import app.sync3.SyncHelper;
import app.sync.SyncManagerBase;
import app.task.NetworkTask;
import app.util.BitmapUtils;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Common viewholder for showing a feed item.
 */
public abstract class FeedItemViewHolder extends BaseViewHolder implements View.OnLongClickListener, MediaControls {

	/**
	 * Supplies the session, activity, neighbour lookup, view mode and search state used by every
	 * method below.
	 */
	public final FeedItemArrayAdapter feedAdapter;
	/**
	 * Set by loadItem and set back to null by unbind; only pause, isRootMessage and
	 * isReadConfirmationRequested check it for null.
	 */
	public FeedItem item;

	public final View bubble;

	public final RelativeTimeView timeView;
	public final TextView statusText;
	/**
	 * Null when the layout has no avatar image or the adapter is in compact mode, so every use is
	 * guarded.
	 */
	public AvatarView avatarHolder;
	public final TextView threadText;
	public View avatarContainer;
	public final View threadContainer;

	// if this item is followed shortly by another then groupedWithNext is set
	public boolean groupedWithNext;
	// if this item is preceeded shortly by another then groupedWithPrevious is set
	public boolean groupedWithPrevious;
	// does it have the same author as the next item
	public boolean sameAuthorAsNext;
	// does it have the same author as the previous item
	public boolean sameAuthorAsPrevious;
	/**
	 * Author looked up in loadItem; bind copes with a null value.
	 */
	public Person person;

	public final View dividerView;
	public final TextView readAtText;
	public final View readReceiptView;
	public final View readStatusView;
	public final TextView reactionSummaryText;
	public final ImageButton reactionButton;

	/**
	 * When set, onLongClick hands the event to it instead of starting an edit.
	 */
	public ActionLongClickListener longClickListener;

	/**
	 * Construct feed item view holder.
	 *
	 * @param fa the feed adapter
	 * @param cv the view
	 */
	public FeedItemViewHolder(FeedItemArrayAdapter fa, View cv) {
		// The optional views (read, reaction and thread views) may be missing from a layout and
		// are null-checked later. timeView, statusText, bubble and dividerView are used in bind
		// without checks, so every layout must contain them.
		super(cv);
		feedAdapter = fa;

		avatarContainer = cv.findViewById(R.id.avatarContainer);
		View icc = cv.findViewById(R.id.avatarImage);
		avatarHolder = icc != null ? new AvatarView(icc) : null;
		timeView = (RelativeTimeView) cv.findViewById(R.id.time);
		statusText = (TextView) cv.findViewById(R.id.statusText);
		bubble = cv.findViewById(R.id.bubble);
		dividerView = cv.findViewById(R.id.ruler);
		readAtText = (TextView) cv.findViewById(R.id.readAt);
		readReceiptView = cv.findViewById(R.id.readReceipt);
		readStatusView = cv.findViewById(R.id.readStatus);

		// Compact mode hides the avatar views and drops both references, so bind and unbind skip
		// avatar work and bind never shows the author name.
		if (fa.compactMode) {
			if (avatarContainer != null) {
				avatarContainer.setVisibility(View.GONE);
			}
			avatarContainer = null;
			if (icc != null) {
				icc.setVisibility(View.GONE);
			}
			avatarHolder = null;
		}

		reactionSummaryText = (TextView) cv.findViewById(R.id.reactionSummary);
		reactionButton = (ImageButton) cv.findViewById(R.id.reactionButton);
		threadContainer = cv.findViewById(R.id.threadContainer);
		threadText = (TextView) cv.findViewById(R.id.threadText);
	}

	@Override
	public void bind(int pos) {
		// Must run first, because every later step reads item, person and the grouping flags.
		loadItem(pos);
		// Only the last item of a close-in-time run shows its time; thread mode shows the time on
		// every item.
		if (groupedWithNext && !feedAdapter.isThreadMode()) {
			timeView.setText(null);
			timeView.setVisibility(View.GONE);
		}
		else {
			timeView.setReferenceTime(item.createdAt);
			timeView.setVisibility(View.VISIBLE);
		}
		if (avatarHolder != null) {
			// Without an author, the placeholder icon is shown and the image stack is set up with
			// a null person.
			if (item.personId == null) {
				avatarHolder.setPlaceholder(IconFactory.getIconBitmap(IconManager.ICON.PERSON_PH));
				PersonCardHelper.INSTANCE.setupImageStack(feedAdapter.session, avatarHolder, feedAdapter.activity, null, false);
			}
			else if (sameAuthorAsPrevious) {
				((ImageView) avatarHolder.primaryImage).setVisibility(View.INVISIBLE);
				((ImageView) avatarHolder.secondaryImage).setVisibility(View.INVISIBLE);
				// Follow-up messages by the same author hide the pictures with INVISIBLE, which
				// keeps their layout space.
				PersonCardHelper.INSTANCE.setupImageStack(feedAdapter.session, avatarHolder, feedAdapter.activity, null, false);
			}
			else {
				// The placeholder icon is used when the person is unknown or their picture is not
				// cached; when it is cached, a null icon is requested.
				avatarHolder.setPlaceholder(
					IconFactory
						.getIconBitmap(person != null && feedAdapter.session.profileStorage.isCached(person.pictureId) ? null : IconManager.ICON.PERSON_PH));
				ImageLoader.loadAvatar(feedAdapter.session, person == null ? null : person.pictureId, avatarHolder);
				PersonCardHelper.INSTANCE.setupImageStack(feedAdapter.session, avatarHolder, feedAdapter.activity, person, false);
			}
		}

		updateStatusIcon();

		if (readStatusView != null) {
			// shown only when read receipts are enabled and a read confirmation is requested
			readStatusView.setVisibility(isReadReceiptEnabled() && isReadConfirmationRequested() ? View.VISIBLE : View.GONE);
		}

		updateReadTime();

		// The author name appears only with an avatar, a known person and a new author run.
		CharSequence userName = avatarHolder == null || person == null || sameAuthorAsPrevious ? null : person.toString();
		if (item.isOwn && item.isLocal) {
			// an outgoing item: show whether it is queued or being sent
			String queueKey = NetworkTask.joinKeys(FeedOutboundSync.class.getSimpleName(), feedAdapter.session.accountId, item.feedId);
			int nameRes;
			// pendingTasks is shared with the network tasks, so it is read under its own lock.
			synchronized (feedAdapter.session.pendingTasks) {
				nameRes = feedAdapter.session.pendingTasks.containsKey(queueKey) ? R.string.queued : R.string.sending;
			}
			userName = feedAdapter.activity.getString(nameRes);
		}
		statusText.setText(userName);
		statusText.setVisibility(userName == null ? View.GONE : View.VISIBLE);

		// Only other people's names get search highlighting; own rows keep the plain text set just
		// above.
		if (!item.isOwn && userName != null) {
			highlightSearchText((String) userName, statusText, pos);
		}

		// The divider starts each author run; in thread mode it is shown on every item.
		dividerView.setVisibility(!sameAuthorAsPrevious || feedAdapter.isThreadMode() ? View.VISIBLE : View.GONE);

		// A recycled holder may still carry the previous item's click listener on the bubble.
		clearClickListener();
		updateReadButton();
		updateActionsVisibility();

		CharSequence reactionText = null;
		int start = 0;
		int end = 0;
		// The current user's reaction, or null; it decides which part of the summary is marked.
		String currPlayback = getSource();

		StringBuilder sb = new StringBuilder();
		VersionInfo vinfo = feedAdapter.apiVersion.getValue();
		List<String> allowedReactions = vinfo != null ? vinfo.messageReactions : null;
		// The summary follows the order of the server's allowed list, not the order of the item's
		// reactions.
		if (allowedReactions != null && !allowedReactions.isEmpty() && item.reactions != null && !item.reactions.isEmpty()) {
			Map<String, ReactionCount> reactionCounts = item.reactionCount(allowedReactions);
			for (String reaction : allowedReactions) {
				ReactionCount rcount = reactionCounts.get(reaction);
				// Reactions whose count is missing or zero are left out.
				if (rcount == null || rcount.count <= 0) {
					// if this reaction is inactive then don't show it.
					continue;
				}
				boolean myReaction = reaction.equals(currPlayback);
				if (myReaction) {
					// starting position of my reaction string to be highlighted
					start = sb.length() + 1;
				}
				sb.append(" ").append(reaction).append(" ").append(rcount.count).append("  ");
				if (myReaction) {
					// ending position of my reaction string to be highlighted
					end = sb.length() - 1;
				}
			}
		}

		if (reactionSummaryText != null) {
			if (sb.length() > 0) {
				SpannableString ss = new SpannableString(sb);
				View itemView = this.itemView;
				int backColor = BitmapUtils.getCachedColor(itemView.getContext(), R.color.reaction_bg);
				int textColor = BitmapUtils.getCachedColor(itemView.getContext(), R.color.detail_text);
				ReactionSpan span = new ReactionSpan();
				span.backgroundColor = backColor;
				span.textColor = textColor;
				span.textSize = feedAdapter.textSizePx;
				// With no own reaction, start and end stay 0 and the span is empty.
				ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				reactionText = ss;
				reactionSummaryText.setVisibility(View.VISIBLE);
				reactionSummaryText.setText(reactionText, TextView.BufferType.SPANNABLE);
			}
			else {
				reactionSummaryText.setVisibility(View.GONE);
			}
		}

		if (reactionButton != null) {
			// Hidden in thread mode. Otherwise it is shown when the server reports a reaction list
			// or reply support, and a click runs handler 0.
			if (feedAdapter.isThreadMode()) {
				reactionButton.setVisibility(View.GONE);
			}
			else {
				VersionInfo vi = feedAdapter.apiVersion.getValue();
				if (vi != null && (vi.messageReactions != null || vi.messageReplies)) {
					reactionButton.setVisibility(View.VISIBLE);
					reactionButton.setOnClickListener(new FeedItemClickHandler(this, 0));
				}
				else {
					reactionButton.setVisibility(View.GONE);
				}
			}
		}

		if (threadContainer != null && threadText != null) {
			String parentId = item.parentMessageId, rootId = item.rootMessageId;
			// The preview is shown only when both parent and root ids are set. If the parent is
			// not in itemsById, null is passed to buildFeedItemText.
			if (parentId != null && rootId != null) {
				FeedItem parent = (FeedItem) feedAdapter.itemsById.get(parentId);
				threadText.setText(ImageLoader.buildFeedItemText(parent, feedAdapter.session, feedAdapter.activity, R.color.thread_preview_text));
				threadContainer.setVisibility(View.VISIBLE);
				threadContainer.setOnClickListener(new FeedItemClickHandler(this, 1));
			}
			else {
				threadContainer.setVisibility(View.GONE);
				threadContainer.setOnClickListener(null);
			}
		}
	}

	/**
	 * Passes this holder as the listener, so onLongClick decides between the custom listener and
	 * editing.
	 */
	public final void setLongClickEnabled(View view, boolean isEnabled) {
		view.setOnLongClickListener(isEnabled ? this : null);
		view.setLongClickable(isEnabled);
	}

	@Override
	public void unbind() {
		// Clears bitmaps and listeners so a recycled row shows no stale picture or action.
		if (avatarHolder != null) {
			avatarHolder.setPlaceholder(null);
			((ImageView) avatarHolder.primaryImage).setOnLongClickListener(null);
			((ImageView) avatarHolder.secondaryImage).setOnLongClickListener(null);
			((ImageView) avatarHolder.secondaryImage).setImageBitmap(null);
			((ImageView) avatarHolder.primaryImage).setImageBitmap(null);
		}
		bubble.setOnLongClickListener(null);
		bubble.setOnClickListener(null);
		if (readAtText != null) {
			readAtText.setOnClickListener(null);
		}
		item = null;
	}

	@Override
	public final boolean isPlaying() {
		// True when the server API version reports reply support.
		VersionInfo vi = feedAdapter.apiVersion.getValue();
		return vi != null && vi.messageReplies;
	}

	@Override
	public final boolean isPrepared() {
		// True when the item has non-empty text.
		return item.text != null && !item.text.isEmpty();
	}

	@Override
	public final void seekToStart() {
		// open the thread of this item and scroll to the item
		String rootId = item.rootMessageId;
		// A root message has no root id, so it opens its own thread.
		if (rootId == null) {
			rootId = item.feedId;
		}
		RoomFeedActivity actx = feedAdapter.activity;
		String feedId = item.feedId;
		// The input is reset before mode 1 is set; then reply state is cleared and thread state is
		// filled, refresh redraws the panel, and the list scrolls to this item.
		actx.resetInputState();
		actx.setInputMode(1, rootId, null);
		InputPanel panel = actx.inputPanel;
		panel.replyActive = false;
		panel.replyMessageId = null;
		panel.replyItem = null;
		panel.replyPreview = null;
		// May be null when the root is not loaded in the adapter.
		FeedItem rootItem = (FeedItem) actx.feedAdapter.itemsById.get(rootId);
		panel.threadRootId = rootId;
		panel.threadRootItem = rootItem;
		int color = panel.previewColor;
		panel.threadPreview = ImageLoader.buildFeedItemText(rootItem, panel.session, panel.activity, color);
		panel.threadActive = true;
		actx.inputPanel.refresh();
		actx.scrollToMessage(feedId);
	}

	@Override
	public void prepare() {

	}

	@Override
	public boolean isLooping() {
		return false;
	}

	@Override
	public final List getTracks() {
		// Own items get null; other items get the server's allowed reactions.
		if (item.isOwn) {
			return null;
		}
		VersionInfo vi = feedAdapter.apiVersion.getValue();
		return vi != null ? vi.messageReactions : null;
	}

	@Override
	public final String getSource() {
		// Returns the first reaction made by the session's person, or null if there is none.
		if (item.reactions != null) {
			for (FeedItemReaction fir : item.reactions) {
				if (feedAdapter.session.personId.equals(fir.personId)) {
					return fir.reaction;
				}
			}
		}
		return null;
	}

	@Override
	public final void setSource(String reaction) {
		// setReaction and the save apply to the object from StreamUtil.deepCopy, not to item
		// itself.
		FeedItem copy = ((FeedItem) StreamUtil.deepCopy(item));
		copy.setReaction(feedAdapter.session.personId, reaction);
		SyncHelper.saveObject(feedAdapter.session, copy);
	}

	@Override
	public final boolean isBuffering() {
		// True in normal mode when the item belongs to a thread or is the root of one.
		return feedAdapter.isNormalMode() && (item.rootMessageId != null || feedAdapter.threadRootIds.contains(item.feedId));
	}

	@Override
	public final void release() {
		// switch the input to editing this item
		RoomFeedActivity actx = feedAdapter.activity;
		// Editing keeps the adapter's current thread root as the input context for mode 2.
		String rootId = feedAdapter.threadRootId;
		FeedItem editedItem = item;
		actx.resetInputState();
		actx.setInputMode(2, rootId, editedItem);
		actx.inputContainer.setBackgroundColor(BitmapUtils.getCachedColor(actx, R.color.edit_background));
		actx.inputPanel.optionsView.setVisibility(View.GONE);
		actx.updateInputLayout(0, 0);
		// For an own item that has already been sent, a FeedItemStateRequest for the item is
		// scheduled with the value 4.
		if (editedItem.isOwn && !editedItem.isLocal) {
			new FeedItemStateRequest(actx.account, editedItem.feedId).schedule((byte) 4);
		}
	}

	@Override
	public final boolean isPaused() {
		// True for own items and for items that carry at least one reaction.
		return item.isOwn || (item.reactions != null && !item.reactions.isEmpty());
	}

	@Override
	public final void pause() {
		// reply to this item
		RoomFeedActivity actx = feedAdapter.activity;
		FeedItem replyTo = item;
		// The reply target is only set while an item is bound.
		if (replyTo == null) {
			return;
		}
		InputPanel panel = actx.inputPanel;
		panel.replyMessageId = replyTo.feedId;
		panel.replyItem = replyTo;
		int color = panel.previewColor;
		panel.replyPreview = ImageLoader.buildFeedItemText(replyTo, panel.session, panel.activity, color);
		panel.replyActive = true;
		actx.inputPanel.refresh();
	}

	@Override
	public final void stop() {
		// copy clipping
		if (item.text != null) {
			// Copies the text with an empty label; nothing happens when the text is null.
			ClipboardManager clipboard = (ClipboardManager) SyncManagerBase.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", item.text);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		// Always returns true, which consumes the long press.
		if (longClickListener != null) {
			longClickListener.onLongClick(v);
		}
		else {
			release();
		}
		return true;
	}

	public void loadItem(int pos) {
		this.item = feedAdapter.getItemAt(pos);
		// Neighbours are the nearest visible items on each side. isCloseInTime takes the later
		// item first.
		FeedItem nextItem = feedAdapter.findNextVisibleItem(pos, +1);
		FeedItem prevItem = feedAdapter.findNextVisibleItem(pos, -1);
		this.groupedWithNext = FeedItemArrayAdapter.isCloseInTime(nextItem, this.item);
		this.groupedWithPrevious = FeedItemArrayAdapter.isCloseInTime(this.item, prevItem);
		// The neighbour's personId is read only after the grouping flag is true.
		this.sameAuthorAsNext = this.groupedWithNext && this.item.personId != null
			&& this.item.personId.equals(nextItem.personId);
		this.sameAuthorAsPrevious = this.groupedWithPrevious
			&& this.item.personId != null
			&& this.item.personId.equals(prevItem.personId);
		final String personId = this.item.personId;
		this.person = feedAdapter.personStore.findPerson(personId);
	}

	public void clearClickListener() {
		this.bubble.setOnClickListener(null);
	}

	/**
	 * True in view mode 1 when this item is the adapter's thread root.
	 */
	public final boolean isHighlightedThread() {
		return feedAdapter.viewMode == 1 &&
			feedAdapter.threadRootId != null &&
			feedAdapter.threadRootId.equals(item.feedId);
	}

	public void updateStatusIcon() {
		// the bubble shape depends on the grouping with the neighbouring items
		int background;

		// In a run of three messages by one author, the first gets the top shape, the middle gets
		// the middle shape, and the last gets the bottom shape. The selected variants exist only
		// for the bottom and single shapes.
		if (sameAuthorAsNext && sameAuthorAsPrevious) {
			background = item.isOwn ? R.drawable.bubble_middle_right : R.drawable.bubble_middle_left;
		}
		else if (sameAuthorAsNext) {
			background = item.isOwn ? R.drawable.bubble_top_right : R.drawable.bubble_top_left;
		}
		else if (sameAuthorAsPrevious) {
			if (isHighlightedThread()) {
				background = item.isOwn ? R.drawable.sel_bubble_bottom_right : R.drawable.sel_bubble_bottom_left;
			}
			else {
				background = item.isOwn ? R.drawable.bubble_bottom_right : R.drawable.bubble_bottom_left;
			}
		}
		else if (isHighlightedThread()) {
			background = item.isOwn ? R.drawable.sel_bubble_single_right : R.drawable.sel_bubble_single_left;
		}
		else {
			background = item.isOwn ? R.drawable.bubble_single_right : R.drawable.bubble_single_left;
		}

		Drawable drawable = BitmapUtils.getCachedDrawable(feedAdapter.activity, background);
		// newDrawable gives this row its own drawable instance built from the cached drawable's
		// constant state.
		this.bubble.setBackground(drawable.getConstantState().newDrawable());
		this.bubble.setVisibility(View.VISIBLE);
		updateRowBackground();
	}

	public final void highlightSearchText(String text, TextView textView, int pos) {
		// Without a search query the text is shown plainly.
		if (text == null || feedAdapter.searchQuery == null || feedAdapter.searchQuery.isEmpty()) {
			textView.setText(text);
			return;
		}
		// Only the first match is marked.
		int searchIndex = text.toLowerCase().indexOf(feedAdapter.searchQuery);
		if (searchIndex <= -1) {
			textView.setText(text);
			return;
		}
		SpannableString ss = new SpannableString(text);
		// The row at highlightedPosition gets the tertiary and header colours; other matching rows
		// get the secondary and inner colours.
		if (pos != feedAdapter.highlightedPosition) {
			ss.setSpan(
				new BackgroundColorSpan(
					BitmapUtils.getCachedColor(feedAdapter.activity, R.color.secondary_color)),
				searchIndex,
				searchIndex + feedAdapter.searchQuery.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(
				new ForegroundColorSpan(
					BitmapUtils.getCachedColor(feedAdapter.activity, R.color.itemInnerColor)),
				searchIndex,
				searchIndex + feedAdapter.searchQuery.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else {
			// Highlight the matching text
			ss.setSpan(
				new BackgroundColorSpan(
					BitmapUtils.getCachedColor(feedAdapter.activity, R.color.tertiary_color)),
				searchIndex,
				searchIndex + feedAdapter.searchQuery.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(
				new ForegroundColorSpan(
					BitmapUtils.getCachedColor(feedAdapter.activity, R.color.details_list_header)),
				searchIndex,
				searchIndex + feedAdapter.searchQuery.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		textView.setText(ss);
	}

	/** Root messages do not have links to parent. */
	public final boolean isRootMessage() {
		// An unbound holder counts as a root.
		return item == null || item.parentMessageId == null;
	}

	public boolean isReadConfirmationRequested() {
		// Confirmation is only shown for other people's items.
		return item != null && item.readConfirmationRequested && !item.isOwn;
	}

	public final boolean hasNoReactionsToShow() {
		// True when nothing read-related is shown and the item has no reactions.
		return !isReadReceiptEnabled() && !isReadConfirmationRequested() && (item.reactions == null || item.reactions.isEmpty());
	}

	/**
	 * The base class shows no read status; subclasses can override this.
	 */
	public boolean isReadReceiptEnabled() {
		return false;
	}

	/**
	 * Hook for subclasses to change the pending text.
	 */
	public int getReadPendingRes() {
		return R.string.read_pending;
	}

	/**
	 * The format receives the formatted confirmation time as its argument.
	 */
	public int getReadAtFormatRes() {
		return R.string.read_at;
	}

	public void updateReadTime() {
		updateReadConfirmationText(item.readConfirmedAt);
	}

	public void updateReadButton() {
		if (readReceiptView != null) {
			// Handler 2 is attached only when confirmation is requested, not yet confirmed, and no
			// sync entry is pending for the item; otherwise the listener is cleared.
			readReceiptView.setOnClickListener(isReadConfirmationRequested() && item.readConfirmedAt == null
				? (!SyncHelper.hasEntry(this.feedAdapter.session, this.item.getPersistenceType(), this.item.getObjectId())
					? new FeedItemClickHandler(this, 2)
					: null)
				: null);
		}
	}

	public final void updateReadConfirmationText(DateTime readConfirmedAt) {
		if (readAtText != null) {
			if (isReadConfirmationRequested()) {
				String readConfirmed = null;
				if (readConfirmedAt != null) {
					// "LS" gives a long date and a short time in the device's default zone.
					readConfirmed = readConfirmedAt.withZone(DateTimeZone.getDefault()).toString(DateTimeFormat.forStyle("LS"));
				}

				if (readConfirmed != null) {
					readAtText.setText(feedAdapter.activity.getString(getReadAtFormatRes(), readConfirmed));
					readAtText.setTextColor(BitmapUtils.getCachedColor(feedAdapter.activity, R.color.positive_color));
				}
				else {
					// A pending sync entry means the confirmation is being sent, which is shown in
					// the positive colour.
					boolean pending = SyncHelper.hasEntry(feedAdapter.session, item.getPersistenceType(), item.getObjectId());
					if (pending) {
						readAtText.setText(R.string.sending);
						readAtText.setTextColor(BitmapUtils.getCachedColor(feedAdapter.activity, R.color.positive_color));
					}
					else {
						readAtText.setText(getReadPendingRes());
						readAtText.setTextColor(BitmapUtils.getCachedColor(feedAdapter.activity, R.color.icon_update));
					}
				}

				readAtText.setVisibility(View.VISIBLE);
				// This only ever shows readStatusView; bind sets its visibility before calling
				// updateReadTime.
				if (readStatusView != null && isReadReceiptEnabled()) {
					readStatusView.setVisibility(View.VISIBLE);
				}
			}
			else {
				readAtText.setVisibility(View.GONE);
			}
		}
	}

	public final void updateRowBackground() {
		// In view mode 1 with a thread root, the root row gets a bordered background and the other
		// rows get the divider background.
		if (feedAdapter.threadRootId != null && feedAdapter.viewMode == 1) {
			// the root of the shown thread gets its own background
			if (feedAdapter.threadRootId.equals(item.feedId)) {
				itemView.setBackground(BitmapUtils.getCachedDrawable(feedAdapter.activity, R.drawable.border_top_bottom));
			}
			else {
				itemView.setBackground(BitmapUtils.getCachedDrawable(feedAdapter.activity, R.drawable.divider));
			}
		}
		else if (feedAdapter.isThreadMode()) {
			itemView.setBackgroundColor(BitmapUtils.getCachedColor(feedAdapter.activity, R.color.white));
		}
		else {
			itemView.setBackgroundColor(BitmapUtils.getCachedColor(feedAdapter.activity, R.color.grey_200));
		}
	}

	// viewmode specific
	public void updateActionsVisibility() {
		// Editing is allowed only for own items outside thread mode.
		setEditable(!feedAdapter.isThreadMode() && item.isOwn);
	}

	/**
	 * Subclasses decide which views react to editability.
	 */
	public abstract void setEditable(boolean shouldAllowEdit);

}
