/*
 * Holds the reply and thread choice for the room feed's message input and pushes it to the input
 * row on demand. The fields may be changed freely, but the row only sees them when refresh runs.
 * clear resets them without touching the row, so callers follow either with refresh.
 */
package app.feed.ui;

import android.text.Spannable;
import android.view.View;

import app.account.AccountRecord;
import app.util.BitmapUtils;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.RoomFeedActivity;
import com.sap.sports.teamone.v2.feed.FeedItem;

/**
 * Reply and thread state of the room feed's message input. The input row itself is the
 * AttachmentOwner; refresh hands this state to it (a reply as the edited item with its pending
 * hint, the thread as the fallback item with its locked hint) and redraws it, so a sent message
 * relates to the reply item or else to the thread root.
 */
public final class InputPanel {

	public final RoomFeedActivity activity;
	public final AccountRecord session;
	public final AttachmentOwner owner;
	/**
	 * The attachment options of the input row, hidden while an item is edited.
	 */
	public final View optionsView;
	public final int previewColor;

	/**
	 * While false, refresh hides the reply and passes null for its id, item and preview, so
	 * leftover values in the fields below have no effect.
	 */
	public boolean replyActive;
	public String replyMessageId;
	public FeedItem replyItem;
	public Spannable replyPreview;

	/**
	 * Independent of replyActive: both can be on at once, and then the reply item is the edited
	 * item while the thread root stays the fallback.
	 */
	public boolean threadActive;
	public String threadRootId;
	public FeedItem threadRootItem;
	public Spannable threadPreview;

	public InputPanel(RoomFeedActivity activity, AttachmentOwner owner) {
		this.activity = activity;
		this.session = owner.getAccount();
		this.owner = owner;
		this.optionsView = owner.getCameraButton();
		this.previewColor = BitmapUtils.getCachedColor(activity, R.color.thread_preview_text);
	}

	/**
	 * Drops the reply and the thread.
	 */
	public void clear() {
		replyActive = false;
		replyMessageId = null;
		replyItem = null;
		replyPreview = null;
		threadActive = false;
		threadRootId = null;
		threadRootItem = null;
		threadPreview = null;
	}

	public void refresh() {
		owner.setPendingHintShown(replyActive);
		owner.setPendingMessage(replyActive ? replyMessageId : null);
		owner.setEditedItem(replyActive ? replyItem : null);
		owner.setPendingHint(replyActive ? replyPreview : null);
		owner.setHintLocked(threadActive);
		owner.setLockedHint(threadActive ? threadPreview : null);
		owner.setFallbackItem(threadActive ? threadRootItem : null);
		// Runs last so the row redraws only after every value above has been set.
		owner.refreshInputState();
	}
}
