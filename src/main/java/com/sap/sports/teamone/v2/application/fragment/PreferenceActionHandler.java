/*
 * Acts as the single callback type behind several settings rows, with actionId choosing what each
 * instance does. SettingsFragment creates id 1 for the error log click, 3 and 5 for the reminder
 * clicks, 4 and 6 for the reminder summaries, 2 for the notification switch, and 0, 7 and 8 for
 * the permission, battery and settings launcher results. A change of the notification switch
 * starts a launcher, and the launcher's result then sets the switch through
 * updateNotificationPreference or updateBatteryPreference.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;

import app.sync.SyncManagerBase;
import app.core.AppBootstrap;

import com.sap.sports.teamone.v2.application.ErrorListActivity;

public final class PreferenceActionHandler implements ActivityResultCallback, Preference.OnPreferenceClickListener, Preference.SummaryProvider, Preference.OnPreferenceChangeListener {

	public final int actionId;
	public final SettingsFragment fragment;

	public PreferenceActionHandler(SettingsFragment fragment, int actionId) {
		this.actionId = actionId;
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (actionId) {
			case 1:
				fragment.startActivity(new Intent(fragment.activity, ErrorListActivity.class));
				break;
			case 3:
				fragment.showReminderDialog(false);
				break;
			default:
				// Reached for id 5, the all-day reminder row.
				fragment.showReminderDialog(true);
		}
		return true;
	}

	@Override
	public void onActivityResult(Object result) {
		switch (actionId) {
			case 0:
				// The permission launcher delivers whether POST_NOTIFICATIONS was granted.
				fragment.updateNotificationPreference((Boolean) result);
				break;
			case 7:
				fragment.updateBatteryPreference(AppBootstrap.isBatteryOptimizationEnabled());
				break;
			default:
				// Id 8: after returning from a settings screen, the switch is resynced with the
				// system's current notification state.
				fragment.updateNotificationPreference(NotificationManagerCompat.from(fragment.activity).areNotificationsEnabled());
		}
	}

	@Override
	public CharSequence provideSummary(Preference preference) {
		switch (actionId) {
			case 4:
				return fragment.formatReminderSummary((Integer) AppBootstrap.reminderStdPref.value);
			case 6:
			default:
				return fragment.formatReminderSummary((Integer) AppBootstrap.reminderAlldayPref.value);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object result) {
		Intent intent;

		// Before API 33 there is no runtime notification permission, so the app details screen is
		// opened instead.
		if ((fragment.permissionLauncher == null) || Build.VERSION.SDK_INT < 33) {
			intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + SyncManagerBase.appContext.getPackageName()));
			fragment.settingsLauncher.launch(intent);
		} else if (fragment.activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS") && !NotificationManagerCompat.from(fragment.activity).areNotificationsEnabled()) {
			// ask for the permission again
			fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
		} else {
			intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, SyncManagerBase.appContext.getPackageName());
			fragment.settingsLauncher.launch(intent);
		}

		// Returning false keeps the switch from taking the new value itself; it only changes when
		// a launcher result arrives.
		return false;
	}
}
