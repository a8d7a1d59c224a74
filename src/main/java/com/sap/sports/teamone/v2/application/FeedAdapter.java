package com.sap.sports.teamone.v2.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.AccountRecord;
import app.calendar.AccountUtils;
import ui.BaseViewHolder;

import java.util.ArrayList;

/**
 * Row layout: with accounts, position 0 is the status row and then one tenant row per item; with
 * no accounts there is a single placeholder row.
 */
public final class FeedAdapter extends L2.H_2 {

	public boolean hasItems;
	public ArrayList items;
	public final AccountCalendarActivity activity;

	public FeedAdapter(AccountCalendarActivity accountCalendarActivity) {
		this.activity = accountCalendarActivity;
		// Stable ids
		this.i(true);
		// Read only once here, so later account changes do not change the row count.
		this.hasItems = AccountUtils.hasAccounts();
	}

	@Override
	public final int a() {
		// Example: 3 items give 4 rows.
		return this.hasItems ? this.items.size() + 1 : 1;
	}

	@Override
	public final long b(int n) {
		if (this.hasItems) {
			// The status row's id, -2, is kept apart from the -1 placeholder; account ids use
			// their hash, so two colliding hashes share a stable id.
			return n == 0 ? -2L : (long) ((AccountRecord) this.items.get(n - 1)).accountId.hashCode();
		}
		return -1L;
	}

	@Override
	public final int c(int n) {
		if (this.hasItems) {
			// The view type is the layout resource itself, and g inflates it directly.
			return n == 0 ? 2131558439 : 2131558438;
		}
		return 2131558437;
	}

	@Override
	public final void f(L2.g0_2 viewHolder, int n) {
		((BaseViewHolder) viewHolder).bind(n);
	}

	@Override
	public final L2.g0_2 g(ViewGroup viewGroup, int n) {
		LayoutInflater layoutInflater = this.activity.getLayoutInflater();
		View view = layoutInflater.inflate(n, null);

		if (n == 2131558438) {
			return new TenantViewHolder(this, view);
		}
		if (n == 2131558439) {
			return new StatusViewHolder(this, view);
		}
		return new FeedViewHolder(this, view);
	}
}
