/*
 * Gives the header rows of a thread detail list their titles. sectionTitle turns an adapter
 * position into an offset inside the thread's sections, using the adapter's unread count and the
 * sizes of its section lists. It steps over each non-empty section until the offset falls inside
 * one.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;

import app.util2.BaseViewHolder;

/**
 * Header row of a section in the thread detail of the room feed. For an own thread root the
 * sections are, in order, viewers, replies and downloads; for another person's root there is one
 * section of reactions.
 */
public final class MultiViewHolder extends BaseViewHolder {

	public final FeedItemArrayAdapter adapter;
	public final TextView titleView;

	public MultiViewHolder(FeedItemArrayAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		this.titleView = (TextView) view.findViewById(R.id.section_title);
	}

	@Override
	public void bind(int position) {
		titleView.setText(sectionTitle(position));
	}

	/**
	 * Walks the thread rows the way FeedItemArrayAdapter.getItemViewType does: header, root, an
	 * optional unread row, then each non-empty section as a header row plus its entries.
	 */
	public final int sectionTitle(int position) {
		if (!adapter.threadRoot.isOwn) {
			return R.string.feed_section_reactions;
		}
		// Positions 0 and 1 are the header and the root, and an unread row moves everything down
		// by one more.
		int threadPos = position - 2;
		if (adapter.unreadCount > 0) {
			--threadPos;
		}
		int size = FeedItemArrayAdapter.sizeOrZero(adapter.ownReactions);
		if (size > 0) {
			// For example, with 3 reactions, 2 comments and no unread row, position 2 gives offset
			// 0, the read header. Position 6 gives 4, which is over 3, so it drops by 4 to 0, the
			// replies header. Position 9 gives 7, then 3, which is over 2, so it is the downloads
			// header.
			if (threadPos <= size) {
				return R.string.feed_section_read;
			}
			threadPos -= size + 1;
		}
		size = FeedItemArrayAdapter.sizeOrZero(adapter.ownComments);
		if (size > 0) {
			if (threadPos <= size) {
				return R.string.feed_section_replies;
			}
		}
		return R.string.feed_section_downloads;
	}
}
