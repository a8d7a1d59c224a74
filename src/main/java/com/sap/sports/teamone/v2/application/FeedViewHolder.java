/*
 * Holds one of three row layouts, and the constructor overload decides which views it keeps and
 * how bind fills them. For FeedAdapter rows it draws an accent-coloured exclamation icon and wires
 * the button to ButtonClickListener code 5. For MultiTypeAdapter rows it writes the host room's
 * name into an add-members text and wires ActionClickListener code 11. For FeedItemArrayAdapter
 * rows it shows unread message and thread counts and attaches the adapter's own click listeners
 * once at construction. The other two forms rebuild their button listener on every bind.
 */
package com.sap.sports.teamone.v2.application;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.ButtonClickListener;
import app.attachment.viewer.ActionClickListener;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;
import app.util.BitmapUtils;

/**
 * One holder class for three adapters, and type records which one built it: 0 is FeedAdapter, 1 is
 * MultiTypeAdapter and 2 is FeedItemArrayAdapter.
 */
public final class FeedViewHolder extends BaseViewHolder {

	public final RecyclerView.Adapter adapter;
	/**
	 * Typed as TextView so it can hold a Button (types 0 and 1) or the plain unread-threads text
	 * (type 2); bind casts to Button only for the first two.
	 */
	public final TextView actionButton;
	public final int type;
	/**
	 * An ImageView for type 0 and a TextView for types 1 and 2, so every use in bind casts
	 * according to type.
	 */
	public final View iconView;

	public FeedViewHolder(MultiTypeAdapter multiTypeAdapter, View view) {
		super(view);
		this.type = 1;
		this.adapter = multiTypeAdapter;
		TextView textView = (TextView) view.findViewById(R.id.add_members_text);
		this.iconView = textView;
		Button button = (Button) view.findViewById(R.id.add_members_button);
		this.actionButton = button;
	}

	public FeedViewHolder(FeedAdapter feedAdapter, View view) {
		super(view);
		this.type = 0;
		this.adapter = feedAdapter;
		ImageView imageView = (ImageView) view.findViewById(R.id.status_icon);
		this.iconView = imageView;
		Button button = (Button) view.findViewById(R.id.status_action);
		this.actionButton = button;
	}

	public FeedViewHolder(com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter feedAdapter, View view) {
		super(view);
		this.type = 2;
		this.adapter = feedAdapter;
		TextView textView = (TextView) view.findViewById(R.id.unread_messages);
		this.iconView = textView;
		TextView textView2 = (TextView) view.findViewById(R.id.unread_threads);
		this.actionButton = textView2;

		// Both listeners belong to the adapter and are set only here, so rebinding a recycled
		// holder keeps them.
		view.setOnClickListener(feedAdapter.threadListener);
		view.setOnLongClickListener(feedAdapter.selectionListener);
	}

	@Override
	public final void bind(int n) {
		String string = null;
		switch (this.type) {
			case 0: {
				FeedAdapter feedAdapter = (FeedAdapter) this.adapter;
				int color = BitmapUtils.getCachedColor(feedAdapter.activity, R.color.accent);
				Bitmap bitmap = IconFactory.renderIconBitmap(color, "icon-exclamation-mark-circle");
				((ImageView) this.iconView).setImageBitmap(bitmap);

				// A new listener is made on each bind, capturing this holder.
				ButtonClickListener buttonClickListener = new ButtonClickListener(this, 5);
				((Button) this.actionButton).setOnClickListener(buttonClickListener);
				return;
			}
			case 1: {
				MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.adapter;
				Object[] objectArray = new Object[1];
				// The host must be a RoomDetailsActivity with a loaded room, or the cast or
				// the name lookup fails.
				RoomDetailsActivity host = (RoomDetailsActivity) multiTypeAdapter.host;
				objectArray[0] = host.room.name;
				string = host.getString(R.string.room_add_members_info, objectArray);
				((TextView) this.iconView).setText(string);
				ActionClickListener actionClickListener = new ActionClickListener(this, 11);
				((Button) this.actionButton).setOnClickListener(actionClickListener);
				return;
			}
			// Reached for any type other than 0 or 1, which in practice is only type 2.
			default: {
				Object[] objectArray = new Object[1];
				Object[] objectArray2 = new Object[1];
				com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter feedAdapter = (com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter) this.adapter;
				objectArray2[0] = feedAdapter.unreadCount;
				// getQuantityString picks the plural form from unreadCount and also formats that
				// same count into the text; a count of 1 selects the singular form.
				string = feedAdapter.activity.getResources().getQuantityString(R.plurals.unread_messages, feedAdapter.unreadCount, objectArray2);
				((TextView) this.iconView).setText(string);
				objectArray[0] = feedAdapter.unreadThreadCount;
				// The thread count is rendered the same way, with unreadThreadCount choosing the
				// form and filling the argument.
				string = feedAdapter.activity.getResources().getQuantityString(R.plurals.room_admins, feedAdapter.unreadThreadCount, objectArray);
				this.actionButton.setText(string);
				return;
			}
		}
	}
}
