/*
 * Fills an account row from the adapter's items and drives its switch from one computation. bind
 * sets name and label, hides the divider on the last row, and shows the placeholder icon only when
 * the tenant picture is not in the cache yet, then loads the picture through that cache. isLinked
 * combines enabled sync and pending membership as an exclusive-or, so bind and onClick always
 * agree on the switch. onClick recomputes the switch after each toggle; taps before the first bind
 * find no account and do nothing.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.account.AccountRecord;
import app.calendar.AccountUtils;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;

import com.sap.sports.teamone.base.util.IconManager;

import widget.AvatarView;

/**
 * Account row of the calendar screen: the switch shows whether the account's calendar will be
 * linked once the screen stops. A tap toggles the account in the activity's pendingAccounts, which
 * onStop applies (a linked calendar is removed, an unlinked one created).
 */
public final class TenantViewHolder extends BaseViewHolder implements View.OnClickListener {
	public final FeedAdapter adapter;
	public final AvatarView tenantImage;
	public final TextView nameText;
	public final TextView userText;
	public final CompoundButton calendarSwitch;
	public final View divider;
	public AccountRecord account;

	public TenantViewHolder(FeedAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		this.tenantImage = new AvatarView(view.findViewById(R.id.tenant_image));
		this.nameText = (TextView) view.findViewById(R.id.tenant_name);
		this.userText = (TextView) view.findViewById(R.id.tenant_user);
		this.calendarSwitch = (CompoundButton) view.findViewById(R.id.tenant_switch);
		this.divider = view.findViewById(R.id.tenant_divider);
		view.setOnClickListener(this);
	}

	@Override
	public final void bind(int n) {
		// Row 0 is the status row, so row n shows account n - 1.
		account = (AccountRecord) adapter.items.get(n - 1);
		nameText.setText(account.tenantName);
		userText.setText(account.displayLabel);
		divider.setVisibility(n == adapter.getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		tenantImage.setPlaceholder(AppBootstrap.tenantCache.contains(account.tenantPictureId) ? null : IconFactory.getIconBitmap(IconManager.ICON.TENANT_PH));
		ImageLoader.loadImageWithCache(account, account.tenantPictureId, null, tenantImage, AppBootstrap.tenantCache);
		calendarSwitch.setChecked(isLinked());
	}

	/** The state the account's calendar will have after onStop applies the pending accounts. */
	public final boolean isLinked() {
		// Example: sync enabled and account pending gives true != true, which is false, so the
		// switch shows off; sync disabled and pending gives on; an account that is not pending
		// shows its sync state as it is.
		return AccountUtils.isCalendarSyncEnabled(account.accountId) != adapter.activity.pendingAccounts.contains(account);
	}

	@Override
	public final void onClick(View view) {
		if (account == null) {
			return;
		}
		// A second tap takes the account off the pending set again.
		if (!adapter.activity.pendingAccounts.remove(account)) {
			adapter.activity.pendingAccounts.add(account);
		}
		calendarSwitch.setChecked(isLinked());
	}
}
