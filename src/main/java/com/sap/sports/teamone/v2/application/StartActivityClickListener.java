/*
 * Routes clicks on StartActivity controls, using index to choose the handler: 0 to 6 and 8 go to
 * named activity methods, and any other index goes to onReminderButtonR. Index 7 requests the
 * POST_NOTIFICATIONS permission with request code 0 and removes the permission banner from its
 * parent. The banner field is then nulled so later clicks skip the removal, and 1 is stored in
 * notificationRationalePref.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.view.ViewGroup;

import app.core.AppBootstrap;

public final class StartActivityClickListener implements View.OnClickListener {
	public final StartActivity activity;
	public final int index;

	public StartActivityClickListener(StartActivity startActivity, int n) {
		this.index = n;

		this.activity = startActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.index) {
		case 0:
			this.activity.doNothing(view);
			break;
		case 1:
			this.activity.showAccounts(view);
			break;
		case 2:
			this.activity.openSettings(view);
			break;
		case 3:
			this.activity.showTermsOfUse(view);
			break;
		case 4:
			this.activity.showUserConsent(view);
			break;
		case 5:
			this.activity.sendLog(view);
			break;
		case 6:
			this.activity.showAdditionalInfo(view);
			break;
		case 7:
			// Ask for the notification permission and remove the banner that offered it
			int n = StartActivity.selectedTab;
			String[] stringArray = new String[]{"android.permission.POST_NOTIFICATIONS"};
			this.activity.requestPermissions(stringArray, 0);
			if (this.activity.permissionBanner != null) {
				this.activity.permissionBanner.setVisibility(8);
				((ViewGroup) this.activity.permissionBanner.getParent()).removeView(this.activity.permissionBanner);
				this.activity.permissionBanner = null;
			}
			AppBootstrap.notificationRationalePref.putInt(1);
			break;
		case 8:
			this.activity.onReminderButtonL(view);
			break;
		default:
			this.activity.onReminderButtonR(view);
		}
	}
}
