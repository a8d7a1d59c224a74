/*
 * Captures the thread root id before resetInputState and setInputMode(0, null, null) run, so the
 * scroll target is the thread being left; with no root set, the listener only resets the input.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;

/**
 * Click on the unread row of a thread: leaves the thread and shows the whole feed again, scrolled to
 * the thread root.
 */
public final class RoomFeedClickListener implements View.OnClickListener {

	public final RoomFeedActivity activity;

	public RoomFeedClickListener(RoomFeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String rootId = activity.feedAdapter.threadRootId;
		activity.resetInputState();
		activity.setInputMode(0, null, null);
		if (rootId != null) {
			activity.scrollToMessage(rootId);
		}
	}
}
