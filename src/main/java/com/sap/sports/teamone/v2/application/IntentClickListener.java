/*
 * Handles the action button of the feed's status row. When launchIntent is true it first starts
 * the intent from the feed activity. In every case it then clears the pending intent in
 * AccountUtils and has the adapter bind the row at the stored position again.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.view.View;

import app.calendar.AccountUtils;

public final class IntentClickListener implements View.OnClickListener {
	public final StatusViewHolder owner;
	public final Intent intent;
	public final boolean launchIntent;
	public final int position;

	public IntentClickListener(StatusViewHolder owner, boolean launchIntent, Intent intent, int position) {
		this.owner = owner;
		this.launchIntent = launchIntent;
		this.intent = intent;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (this.launchIntent) {
			this.owner.adapter.activity.startActivity(this.intent);
		}
		AccountUtils.setPendingIntent(null);
		this.owner.adapter.notifyItemChanged(this.position);
	}
}
