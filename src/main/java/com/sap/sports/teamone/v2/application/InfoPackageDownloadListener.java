/*
 * Links a video download of an info package to the InfoPackageActivity's list and menu. Each
 * finished file refreshes only its own row, and the end of the whole run rebuilds the options
 * menu.
 */
package com.sap.sports.teamone.v2.application;

import app.feed.media.AttachmentListener;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Follows the "download videos" action of an info package: each finished video rebinds its row,
 * and at the end the menu shows the new download state.
 */
public final class InfoPackageDownloadListener implements AttachmentListener {
	public final InfoPackageActivity activity;

	public InfoPackageDownloadListener(InfoPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(FeedItemAttachment attachment) {
		// itemCallbacks holds the row position of each downloadable video, by file id.
		Integer position = (Integer) activity.itemCallbacks.get(attachment.fileId);
		// A file without a row in itemCallbacks leaves the list untouched.
		if (position != null)
			activity.adapter.notifyItemChanged(position);
	}

	@Override
	public void onError(Exception e, FeedItemAttachment attachment) {}

	@Override
	public void onFinished() {
		// Android then rebuilds the menu, so its items can show the new download state.
		activity.invalidateOptionsMenu();
	}
}
