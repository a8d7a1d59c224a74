/*
 * Binds the status row at the top of FeedAdapter. When AccountUtils.isSignedIn() is true it shows
 * the error panel with an error-coloured icon. Its button gets an IntentClickListener, which
 * receives the launch intent, whether that intent can be started, and this row's position so the
 * row is bound again after a click. Otherwise only the normal panel is shown.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.calendar.AccountUtils;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;
import app.util.BitmapUtils;

public final class StatusViewHolder extends BaseViewHolder {

	public final View errorPanel;
	public final Button actionButton;
	public final FeedAdapter adapter;
	public final ImageView iconView;
	public final View normalPanel;

	public StatusViewHolder(FeedAdapter feedAdapter, View view) {
		super(view);
		this.adapter = feedAdapter;
		this.normalPanel = view.findViewById(R.id.status_normal_panel);
		this.errorPanel = view.findViewById(R.id.status_error_panel);
		ImageView imageView = (ImageView) view.findViewById(R.id.status_icon);
		this.iconView = imageView;
		Button button = (Button) view.findViewById(R.id.status_action);
		this.actionButton = button;
	}

	@Override
	public final void bind(int n) {
		if (AccountUtils.isSignedIn()) {
			int color = BitmapUtils.getCachedColor(this.adapter.activity, R.color.error);
			Bitmap bitmap = IconFactory.renderIconBitmap(color, "icon-error");
			this.iconView.setImageBitmap(bitmap);
			Intent intent = AccountUtils.getLaunchIntent();
			PackageManager packageManager = this.adapter.activity.getPackageManager();
			// resolveActivity returns null when no installed activity handles the intent; a click
			// then only clears the pending intent and rebinds.
			boolean bl = AccountUtils.getLaunchIntent().resolveActivity(packageManager) != null;
			IntentClickListener intentClickListener = new IntentClickListener(this, bl, intent, n);
			this.actionButton.setOnClickListener(intentClickListener);
			this.normalPanel.setVisibility(8);
			this.errorPanel.setVisibility(0);
		} else {
			this.normalPanel.setVisibility(0);
			this.errorPanel.setVisibility(8);
		}
	}
}
