/*
 * Supplies the rows of a RecyclerView shown by AccountCalendarActivity. When
 * AccountUtils.isEnabled() was true at construction, position 0 is a status row and position n
 * maps to items entry n-1. Otherwise there is exactly one placeholder row. Each view type is a
 * layout id, so onCreateViewHolder inflates the type and picks StatusViewHolder, TenantViewHolder
 * or FeedViewHolder from it, and each holder does its own binding through bind(position).
 */
package com.sap.sports.teamone.v2.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountRecord;
import app.calendar.AccountUtils;
import app.util2.BaseViewHolder;

import java.util.ArrayList;

public final class FeedAdapter extends RecyclerView.Adapter {

	public boolean hasItems;
	public ArrayList items;
	public final AccountCalendarActivity activity;

	public FeedAdapter(AccountCalendarActivity accountCalendarActivity) {
		this.activity = accountCalendarActivity;
		// Stable ids
		this.setHasStableIds(true);
		this.hasItems = AccountUtils.isEnabled();
	}

	@Override
	public final int getItemCount() {
		// items must be non-null whenever hasItems is true; with three records this returns 4
		// rows.
		return this.hasItems ? this.items.size() + 1 : 1;
	}

	@Override
	public final long getItemId(int n) {
		if (this.hasItems) {
			// Stable ids: -2 for the status row, the account id's hash for record rows, and -1 for
			// the lone placeholder row.
			return n == 0 ? -2L : (long) ((AccountRecord) this.items.get(n - 1)).accountId.hashCode();
		}
		return -1L;
	}

	@Override
	public final int getItemViewType(int n) {
		if (this.hasItems) {
			// The view type is the layout resource itself, and onCreateViewHolder inflates it directly.
			return n == 0 ? R.layout.item_calendar_status : R.layout.item_calendar_tenant;
		}
		return R.layout.item_calendar_placeholder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
		((BaseViewHolder) viewHolder).bind(n);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
		LayoutInflater layoutInflater = this.activity.getLayoutInflater();
		View view = layoutInflater.inflate(n, null);

		if (n == R.layout.item_calendar_tenant) {
			return new TenantViewHolder(this, view);
		}
		if (n == R.layout.item_calendar_status) {
			return new StatusViewHolder(this, view);
		}
		return new FeedViewHolder(this, view);
	}
}
