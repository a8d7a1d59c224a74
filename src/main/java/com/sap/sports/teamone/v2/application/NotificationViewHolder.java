/*
 * Binds rows for two notification lists, and kind records which constructor built the holder. Kind
 * 0 rows show one notification type, with a status icon, colours that depend on whether the type's
 * category is on, and a popup that sets the status to on, mute or off. Kind 1 rows show a
 * NotificationGroup as a title, an unread count, a nested list backed by MultiTypeAdapter, and an
 * expand arrow. bind stores the position and item, so onClick and onMenuItemSelected, which run
 * later, act on the data last bound. Each change is followed by notifyItemChanged so the row
 * redraws.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Context;
import android.text.Spannable;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;

import notification.NotificationGroup;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;
import app.util.BitmapUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class NotificationViewHolder extends BaseViewHolder
implements View.OnClickListener, MenuBuilder.Callback {

	/**
	 * 0 for rows of NotificationAdapter, 1 for rows of fragment.NotificationAdapter.
	 */
	public final int kind;
	public Comparable item;
	public int position;
	public final RecyclerView.Adapter adapter;
	/**
	 * For kind 0 this is the type_content view, which is shown or hidden and acts as the click
	 * target; for kind 1 it is the MultiTypeAdapter of the nested list.
	 */
	public final Object content;
	public final TextView titleText;
	public final TextView statusText;
	public final TextView arrowText;

	public NotificationViewHolder(NotificationAdapter listener, View view) {
		super(view);
		this.kind = 0;
		this.adapter = listener;
		this.titleText = (TextView) view.findViewById(R.id.type_title);
		this.content = view.findViewById(R.id.type_content);
		this.statusText = (TextView) view.findViewById(R.id.type_status);
		this.arrowText = (TextView) view.findViewById(R.id.type_arrow);
		// Only kind 0 tags its view with the holder.
		view.setTag(this);
	}

	public NotificationViewHolder(com.sap.sports.teamone.v2.application.fragment.NotificationAdapter listener, View view) {
		super(view);
		this.kind = 1;
		this.adapter = listener;
		this.titleText = (TextView) view.findViewById(R.id.group_title);
		this.statusText = (TextView) view.findViewById(R.id.group_count);
		this.arrowText = (TextView) view.findViewById(R.id.group_arrow);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.group_list);
		// One nested adapter is created per holder and reused; bind only swaps its items.
		this.content = new MultiTypeAdapter(listener);
		recyclerView.setAdapter((RecyclerView.Adapter) this.content);
	}

	@Override
	public final void bind(int n) {
		switch (this.kind) {
			case 0: {
				this.position = n;
				NotificationAdapter notificationAdapter = (NotificationAdapter) this.adapter;
				// These two calls split the flat position into an index into types (the category)
				// and an index into that category's list in typesByCategory.
				int n2 = notificationAdapter.groupIndex( n );
				int n3 = notificationAdapter.childIndex( n );

				NotificationType notificationType = (NotificationType) notificationAdapter.types.get(n2);
				List list = (List) notificationAdapter.typesByCategory.get(notificationType.id);
				// A category with no list yields null, which leads to the Missing Type title and
				// the missing-text colour below.
				NotificationType childType = list == null ? null : (NotificationType) list.get(n3);
				this.item = childType;
				String string;
				if (childType == null) {
					string = "Missing Type";
				} else {
					string = childType.description;
					if (string == null) {
						string = "Missing Description";
					}
				}
				TextView textView = this.titleText;
				textView.setText(string);
				NotificationType shownType = (NotificationType) this.item;
				StartActivity startActivity = notificationAdapter.activity;
				int n4 = R.color.text_muted;
				View view = (View) this.content;
				// Only a real, non-category type shows the status panel; category headers and
				// missing types hide it and get just a title colour.
				if (shownType != null && !shownType.isCategory()) {
					view.setVisibility(0);
					// status & 3 keeps the index in 0 to 3; the menu below stores 2, 1 or 0, so
					// status 2 shows iconNames[2].
					Spannable statusIcon = IconFactory.getIconSpannable(StartActivity.iconNames[((NotificationType) this.item).status & 3]);
					TextView textView2 = this.statusText;
					textView2.setText(statusIcon);
					Spannable arrowIcon = IconFactory.getIconSpannable("icon-arrow-down-s");
					TextView textView3 = this.arrowText;
					textView3.setText(arrowIcon);
					// The test reads the parent category at n2, not the child type, so a child is
					// clickable and accent-coloured only while its category is on.
					if (notificationType.isOn()) {
						view.setOnClickListener(this);
						textView.setTextColor(BitmapUtils.getCachedColor(startActivity, R.color.text_enabled));
						int color = BitmapUtils.getCachedColor(startActivity, R.color.accent);
						textView2.setTextColor(color);
						textView3.setTextColor(color);
					} else {
						view.setOnClickListener(null);
						int color = BitmapUtils.getCachedColor(startActivity, R.color.text_muted);
						textView.setTextColor(color);
						textView2.setTextColor(color);
						textView3.setTextColor(color);
					}
				} else {
					view.setOnClickListener(null);
					// 8 is View.GONE, so the hidden panel takes no space; 0 above is View.VISIBLE.
					view.setVisibility(8);
					NotificationType notificationType2 = (NotificationType) this.item;
					if (notificationType2 == null) {
						// In this branch the item is either missing or a category, and each case
						// gets its own title colour.
						n4 = R.color.notification_missing_text;
					} else if (notificationType2.isCategory()) {
						n4 = R.color.notification_category_text;
					}
					textView.setTextColor(BitmapUtils.getCachedColor(startActivity, n4));
				}
				return;
			}
			default: {
				this.position = n;
				com.sap.sports.teamone.v2.application.fragment.NotificationAdapter notificationAdapter2 = (com.sap.sports.teamone.v2.application.fragment.NotificationAdapter) this.adapter;
				NotificationGroup notificationGroup = (NotificationGroup) notificationAdapter2.groups.get(n);
				this.item = notificationGroup;
				MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.content;
				// The group itself becomes the nested adapter's data, and the following notify
				// redraws the nested list for the new group.
				multiTypeAdapter.items = notificationGroup;
				multiTypeAdapter.notifyDataSetChanged();
				Context context = notificationAdapter2.fragment.getContext();
				LinkedList others = ((NotificationGroup) this.item).others;
				// The count is the first notification plus the others; a group with 2 others gives
				// 3, and null others gives 1.
				String string = context.getString(R.string.notification_group_title, Integer.valueOf(others == null ? 1 : others.size() + 1));

				TextView textView = this.titleText;
				textView.setText(string);
				NotificationGroup group = (NotificationGroup) this.item;
				// Counts unread notifications across first and others; an unread first plus 1
				// unread of 2 others gives 2, and 0 hides the badge.
				int unread = !group.first.read ? 1 : 0;
				List otherList = group.others;
				if (otherList != null) {
					for (Notification notification : (List<Notification>) otherList) {
						if (!notification.read) {
							unread++;
						}
					}
				}
				String count = Integer.toString(unread);
				TextView textView4 = this.statusText;
				textView4.setText(count);
				textView4.setVisibility(unread > 0 ? 0 : 8);
				// An up arrow marks a group whose count is in selectedIds, meaning it is expanded;
				// otherwise the arrow points down.
				Spannable arrowIcon = IconFactory.getIconSpannable(notificationAdapter2.selectedIds.contains(Integer.valueOf(((NotificationGroup) this.item).count))
						? "icon-arrow-up-s" : "icon-arrow-down-s");

				TextView textView5 = this.arrowText;
				textView5.setText(arrowIcon);
				// For kind 1 the arrow alone is the click target; onClick toggles the group's
				// expansion.
				textView5.setClickable(true);
				textView5.setOnClickListener(this);
				return;
			}
		}
	}

	/**
	 * Required by MenuBuilder.Callback; nothing to do here.
	 */
	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Only kind 0 rows register as the menu callback, so the cast to the kind 0 adapter holds
		// here.
		RecyclerView.Adapter notificationAdapter = (NotificationAdapter) this.adapter;
		if (itemId == R.id.item_status_on) {
			((NotificationType) this.item).status = 2;
			notificationAdapter.notifyItemChanged(this.position);
			return true;
		}
		if (itemId == R.id.item_status_mute) {
			((NotificationType) this.item).status = 1;
			notificationAdapter.notifyItemChanged(this.position);
			return true;
		}
		if (itemId == R.id.item_status_off) {
			((NotificationType) this.item).status = 0;
			notificationAdapter.notifyItemChanged(this.position);
			return true;
		}
		// Returning false leaves any other menu item to default handling.
		return false;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			case 0: {
				ContextThemeWrapper wrapper = new ContextThemeWrapper(((NotificationAdapter) this.adapter).activity, R.style.PopupMenuSAP);
				MenuBuilder menuBuilder = new MenuBuilder(wrapper);
				new MenuInflater(wrapper).inflate(R.menu.menu_notification_type_status, menuBuilder);
				// Items 0, 1 and 2 pair with on, mute and off, and the one matching the current
				// status is disabled.
				menuBuilder.getItem(0).setEnabled(!((NotificationType) this.item).isOn());
				menuBuilder.getItem(1).setEnabled(!((NotificationType) this.item).isMute());
				menuBuilder.getItem(2).setEnabled(!((NotificationType) this.item).isOff());
				MenuPopupHelper popupHelper = new MenuPopupHelper(wrapper, menuBuilder, view);
				popupHelper.setForceShowIcon(true);
				// 8388613 is Gravity.END, so the popup aligns to the end edge of the clicked view.
				popupHelper.setGravity(8388613);
				// The callback routes the chosen item to onMenuItemSelected on this holder.
				menuBuilder.setCallback(this);
				popupHelper.show();
				return;
			}
			default: {
				NotificationGroup notificationGroup = (NotificationGroup) this.item;
				// item stays null until the first bind, so clicks before that are ignored.
				if (notificationGroup != null) {
					com.sap.sports.teamone.v2.application.fragment.NotificationAdapter notificationAdapter = (com.sap.sports.teamone.v2.application.fragment.NotificationAdapter) this.adapter;
					// A group's count serves as its key in selectedIds; the click flips its
					// membership, which expands or collapses the group.
					boolean contains = notificationAdapter.selectedIds.contains(notificationGroup.count);
					HashSet hashSet = notificationAdapter.selectedIds;
					if (contains) {
						hashSet.remove(((NotificationGroup) this.item).count);
					} else {
						hashSet.add(((NotificationGroup) this.item).count);
					}
					com.sap.sports.teamone.v2.application.fragment.NotificationsFragment notificationsFragment = notificationAdapter.fragment;
					int n = this.position;
					// The rebind goes through the fragment's adapter, so bind runs again and picks
					// the arrow for the new state.
					notificationsFragment.adapter.notifyItemChanged(n);
				}
				return;
			}
		}
	}
}
