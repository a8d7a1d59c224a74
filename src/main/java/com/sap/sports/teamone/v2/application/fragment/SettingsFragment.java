/*
 * Builds the settings screen from the preferences XML and wires its rows to handlers. The reminder
 * rows and the notification switch use PreferenceActionHandler instances, each with an actionId
 * that selects its behavior. The launchers registered in onAttach feed their results back through
 * updateNotificationPreference and updateBatteryPreference. Each reminder setting is a single int
 * that showReminderDialog unpacks into a mode, an offset unit and a count, and that
 * formatReminderSummary renders as the row summary. While started, the fragment listens for local
 * "Error" broadcasts and for shared-preference changes; a change of prefDayNightMode is applied at
 * once through AppCompatDelegate.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountCache;
import actions.CleanLocalActionHandler;
import app.sync.SyncManagerBase;
import support.Setting;
import app.core.AppBootstrap;
import app.util.BitmapUtils;
import handlers.CommonListener;
import app.account.server.Account2;
import app.sync3.ErrorLog;
import app.sync3.SyncHelper;
import app.util2.IconFactory;
import widgets.RowVisibilityListener;

import com.sap.sports.teamone.v2.application.ClipReceiver31;
import com.sap.sports.teamone.v2.application.MultiActionClickListener;
import com.sap.sports.teamone.v2.application.SettingsActivity;

import java.util.List;

/**
 * Fragment showing the settings for this app.
 *
 * It also listens to shared preference changes to apply the day/night mode.
 */
public class SettingsFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Null unless the host context is a SettingsActivity, and reset to null on detach; the
	 * dialogs, shared-preference access and summaries use it as their context.
	 */
	public SettingsActivity activity;

	/**
	 * Registered only on API 33 and up; while it is null, PreferenceActionHandler opens the app
	 * details screen instead of asking for the permission.
	 */
	public ActivityResultLauncher permissionLauncher;
	public ActivityResultLauncher settingsLauncher;
	public ActivityResultLauncher batteryLauncher;
	public SystemEventReceiver errorReceiver;

	public Preference errorLogPreference;
	public SwitchPreference notificationPreference;
	public SwitchPreference batteryPreference;
	/**
	 * Static, so the flag outlives this fragment instance; it is set whenever the day/night
	 * preference changes.
	 */
	public static boolean nightModeChanged = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		activity = context instanceof SettingsActivity ? (SettingsActivity) context : null;

		// the results are handled by PreferenceActionHandler
		batteryLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new PreferenceActionHandler(this, 7));
		// registerForActivityResult has to be called before the fragment is created, which is why
		// the launchers are registered in onAttach.
		settingsLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new PreferenceActionHandler(this, 8));
		// The notification permission can be requested at runtime only from API 33, so the
		// permission launcher exists only there.
		if (Build.VERSION.SDK_INT >= 33) {
			permissionLauncher = registerForActivityResult(
					new ActivityResultContracts.RequestPermission(),
					new PreferenceActionHandler(this, 0));
		}
	}

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundResource(R.color.background_screen);
		CommonListener listener = new CommonListener(28);
		ViewCompat.setOnApplyWindowInsetsListener(view, listener);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the detached fragment no longer holds the activity; code that runs later sees
		// null.
		this.activity = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister calls in onStop, so the receiver and the listener are active
		// only while the fragment is started.
		LocalBroadcastManager.getInstance(activity).registerReceiver(errorReceiver, new IntentFilter("Error"));
		PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		// Recomputed on every start, so the error count and the reminder summaries reflect the
		// current stored state.
		this.updateErrorLogSummary();
		RecyclerView.Adapter adapter = this.getListView().getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public final void onStop() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(errorReceiver);
		PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		errorReceiver = new SystemEventReceiver(this, 0);

		final CharSequence[] nightModeEntries;

		// The third day/night label reads "system" from API 28 and "battery" below it, which
		// matches the default branch of onSharedPreferenceChanged, where the night mode for that
		// entry depends on the API level.
		nightModeEntries = new CharSequence[] {
			getString(R.string.night_mode_light),
			getString(R.string.night_mode_dark),
			getString(
				(Build.VERSION.SDK_INT >= 28)
					? R.string.night_mode_system
					:  R.string.night_mode_battery
			)
		};

		// An empty string means the key was never stored. Defaults are written before the XML is
		// inflated, so the list preferences start from a stored value: media download "1",
		// automatic download "0", and day/night "2", which onSharedPreferenceChanged handles in
		// its default branch.
		if (PreferenceManager.getDefaultSharedPreferences(this.activity).getString("prefMediaDownload", "").isEmpty()) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
			edit.putString("prefMediaDownload", "1");
			edit.apply();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this.activity).getString("prefAutomaticDownload", "").isEmpty()) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
			edit.putString("prefAutomaticDownload", "0");
			edit.apply();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this.activity).getString("prefDayNightMode", "").isEmpty()) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
			edit.putString("prefDayNightMode", "2");
			edit.apply();
		}

		PreferenceManager.getDefaultSharedPreferences(this.activity).registerOnSharedPreferenceChangeListener(this);

		// inflate the preferences from XML and install them as the root screen
		addPreferencesFromResource(R.xml.preferences);

		// The XML entries are replaced so the third label fits the API level chosen above.
		ListPreference dayNight = (ListPreference) this.findPreference("prefDayNightMode");
		if (dayNight != null) {
			dayNight.setEntries(nightModeEntries);
		}
		SwitchPreference cleanLocal = (SwitchPreference) this.findPreference("prefWipeLocalData");
		if (cleanLocal != null) {
			// The wipe switch starts unchecked every time the screen is built; turning it on is
			// handled by a CleanLocalActionHandler.
			cleanLocal.setChecked(false);
			cleanLocal.setOnPreferenceChangeListener(new CleanLocalActionHandler(12, this, cleanLocal));
		}
		SwitchPreference logDebug = (SwitchPreference) this.findPreference("prefLogDebug");
		if (logDebug != null) {
			logDebug.setOnPreferenceChangeListener(new CommonListener(29));
		}
		batteryPreference = (SwitchPreference) this.findPreference("prefBatteryOptimization");
		if (batteryPreference != null) {
			// update the switch initially according to the setting (both values are inverted!)
			updateBatteryPreference(AppBootstrap.isBatteryOptimizationEnabled());

			batteryPreference.setOnPreferenceChangeListener(new ClipReceiver31(this, 16));
		}
		notificationPreference = (SwitchPreference) this.findPreference("prefNotificationPermission");
		// for >= 33 we show prompt using the appropriate launcher
		// for < 33 or in case of permanent denial the request will redirect to the application settings
		boolean enabled;
		Setting eulaPref = AppBootstrap.eulaPref;
		Context appContext = SyncManagerBase.appContext;
		{
			// The switch mirrors the system's notification state, not a stored preference value.
			enabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
		}
		updateNotificationPreference(enabled);
		// Id 2 makes a toggle launch the permission prompt or a settings screen instead of
		// flipping the switch directly.
		if (this.notificationPreference != null)
			this.notificationPreference.setOnPreferenceChangeListener(new PreferenceActionHandler(this, 2));

		Preference standardPref = this.findPreference("prefStandardReminder");
		if (standardPref != null) {
			// Ids 3 and 4 serve the standard reminder and 5 and 6 the all-day one; the summary
			// providers read the stored int whenever a summary is requested.
			standardPref.setOnPreferenceClickListener(new PreferenceActionHandler(this, 3));
			standardPref.setSummaryProvider(new PreferenceActionHandler(this, 4));
		}

		Preference alldayPref = this.findPreference("prefAlldayReminder");
		if (alldayPref != null) {
			alldayPref.setOnPreferenceClickListener(new PreferenceActionHandler(this, 5));
			alldayPref.setSummaryProvider(new PreferenceActionHandler(this, 6));
		}

		// Kept for updateErrorLogSummary; it is null if the XML defines no such key.
		this.errorLogPreference = this.findPreference("prefErrorLog");
	}

	/** Builds the preferences again from the stored values, after the local data was wiped. */
	public final void refreshPreferences() {
		// Emptied first so that inflating again does not add the rows a second time.
		getPreferenceScreen().removeAll();
		onCreatePreferences(null, null);
		updateErrorLogSummary();
	}

	public final void showReminderDialog(boolean isAllDay) {
		// isAllDay selects which stored setting the dialog shows and which one
		// ReminderDialogClickListener later writes.
		Setting setting = isAllDay ? AppBootstrap.reminderAlldayPref : AppBootstrap.reminderStdPref;

		// Preformat the settings for later
		int intValue = (Integer) setting.value;

		// Fetch the dialog vars
		LayoutInflater layoutInflater = this.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_reminder, (ViewGroup) null, false);
		Spinner modeSpinner = (Spinner) view.findViewById(R.id.reminder_mode);
		View rowView = view.findViewById(R.id.reminder_count_row);
		EditText editText = (EditText) view.findViewById(R.id.reminder_count);
		// offsetSpinner is later passed to ReminderDialogClickListener as its hourSpinner and
		// modeSpinner as its minuteSpinner, which puts the mode back into the low two bits.
		Spinner offsetSpinner = (Spinner) view.findViewById(R.id.reminder_offset);

		// Setup mode spinner
		ArrayAdapter buildAdapter = new ArrayAdapter(this.activity, R.layout.spinner_item, R.id.spinner_text);
		buildAdapter.add(this.getResources().getString(R.string.reminder_mode_none));
		buildAdapter.add(this.getResources().getString(R.string.reminder_mode_notification));
		buildAdapter.add(this.getResources().getString(R.string.reminder_mode_alarm));
		buildAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		modeSpinner.setAdapter(buildAdapter);
		// Bits 0–1 hold the mode: 0 none, 1 notification, 2 alarm, in the order the adapter
		// entries were added above.
		int selection = intValue & 3;
		modeSpinner.setSelection(selection);
		// 8 is View.GONE and 0 is View.VISIBLE, so the count row is hidden while the mode is
		// "none".
		rowView.setVisibility((selection == 0) ? 8 : 0);
		modeSpinner.setOnItemSelectedListener(new RowVisibilityListener(rowView, 1));

		// Setup offset spinner
		ArrayAdapter adapter = new ArrayAdapter(this.activity, R.layout.spinner_item, R.id.spinner_text);
		adapter.add(getResources().getString(R.string.reminder_offset_minutes));
		adapter.add(getResources().getString(R.string.reminder_offset_hours));
		adapter.add(getResources().getString(R.string.reminder_offset_days));
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		offsetSpinner.setAdapter(adapter);
		// Bits 2–3 pick the offset unit: 0 minutes, 1 hours, 2 days. E.g. 241 gives (241 >> 2) & 3
		// = 0, minutes, and 241 >> 4 = 15 becomes the count shown in the text field.
		offsetSpinner.setSelection((intValue >> 2) & 3);

		// Setup UI text
		editText.setText(Integer.toString(intValue >> 4));

		// Display the dialog
		new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.DialogStyle))
				.setTitle(this.getString(isAllDay ? R.string.reminder_title_allday : R.string.reminder_title_standard))
				.setView(view)
				.setNegativeButton(R.string.reminder_cancel, new MultiActionClickListener(view, 4))
				.setPositiveButton(R.string.reminder_save, new ReminderDialogClickListener(this, view, editText, offsetSpinner, modeSpinner, intValue, setting, isAllDay))
				.show();
	}

	/**
	 * Formats the count part of a reminder setting.
	 */
	public final String formatReminderCount(int setting) {
		// Called with the stored value already shifted right by 2, so num is the count and but is
		// the offset unit; e.g. 60 gives num 15 and unit 0, a minutes plural for 15.
		int num = setting >> 2;
		int but = setting & 3;

		switch (but) {
			case 0:
				return getResources().getQuantityString(R.plurals.reminder_minutes, num, num);
			case 1:
				return getResources().getQuantityString(R.plurals.reminder_hours, num, num);
			case 2:
				return getResources().getQuantityString(R.plurals.reminder_days, num, num);
		}

		// Unit value 3 matches no case and yields "X".
		return "X";
	}

	/**
	 * Formats the summary text of a reminder setting.
	 */
	public final String formatReminderSummary(int setting) {
		String result = null;
		// E.g. stored 241: mode 241 & 3 = 1 gives the notification label followed by
		// formatReminderCount(60).
		int but = setting & 3;
		switch (but) {
			case 0:
				result = getResources().getString(R.string.reminder_mode_none);
				break;
			case 1:
				result = getResources().getString(R.string.reminder_mode_notification) + " " + formatReminderCount(setting >> 2);
				break;
			case 2:
				result = getResources().getString(R.string.reminder_mode_alarm) + " " + formatReminderCount(setting >> 2);
				break;
		}
		// Mode 3 matches no case, so the summary falls back to "X".
		if (result == null)
			result = "X";
		return result;
	}

	/**
	 * Update error log summary, e.g. after changes to the error log.
	 */
	public final void updateErrorLogSummary() {
		if (errorLogPreference != null) {
			int nr = 0;
			// Adds up the stored error entries over all active accounts; a log that loads as null
			// counts as zero.
			List<Account2> accounts = AccountCache.instance.active();
			for (Account2 account : accounts) {
				List filtered = (List) ((ErrorLog) SyncHelper.getOrCreatePersistenceObject(account, "Error")).load();
				nr += (filtered == null) ? 0 : filtered.size();
			}
			errorLogPreference.setSummary(getResources().getQuantityString(R.plurals.error_log_count, nr, nr));
			// With no errors the row gets no click handler, so tapping it does nothing; otherwise
			// id 1 opens the error list.
			errorLogPreference.setOnPreferenceClickListener((nr == 0) ? null : new PreferenceActionHandler(this, 1));
		}
	}

	/**
	 * Update the battery optimization setting.
	 *
	 * @param value can only be true or false, not null
	 */
	public final void updateBatteryPreference(boolean value) {
		if (batteryPreference != null) {
			// A true value means optimization is on, so the switch shows unchecked; e.g. enabled
			// optimization gives an unchecked switch with the restricted summary in the error
			// color.
			batteryPreference.setChecked(!value);
			if (value == true) {
				// highlight the summary in color
				SpannableString summary = IconFactory.createErrorSpan(BitmapUtils.getCachedColor(activity, R.color.error), activity.getString(R.string.pref_battery_summary_restricted));
				batteryPreference.setSummary(summary);
			} else {
				// just set the regular summary here again:
				batteryPreference.setSummary(batteryPreference.getContext().getString(R.string.pref_battery_summary));
			}
		}
	}

	/**
	 * Update the notification setting.
	 */
	public final void updateNotificationPreference(boolean value) {
		if (notificationPreference != null) {
			notificationPreference.setChecked(value);
			if (value == true) {
				// just set the regular summary here again:
				notificationPreference.setSummary(notificationPreference.getContext().getString(R.string.pref_notifications_summary));
			} else {
				// highlight the summary in color
				String text = activity.getString(R.string.pref_notifications_summary_off);
				SpannableString summary = IconFactory.createErrorSpan(BitmapUtils.getCachedColor(activity, R.color.error), text);
				notificationPreference.setSummary(summary);
			}
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored, and key is null-checked first so equals is never called on null.
		if (key != null && key.equals("prefDayNightMode")) {
			int mode;
			// "0" selects MODE_NIGHT_NO (1) and "1" selects MODE_NIGHT_YES (2); anything else
			// gives -1, MODE_NIGHT_FOLLOW_SYSTEM, from API 28, or 0 below it.
			String mode2 = sharedPreferences.getString("prefDayNightMode", "2");
			switch (mode2) {
				case "0":
					mode = 1;
					break;
				case "1":
					mode = 2;
					break;
				default:
					mode = (Build.VERSION.SDK_INT >= 28) ? -1 : 0;
					break;
			}
			AppCompatDelegate.setDefaultNightMode(mode);
			nightModeChanged = true;
		}
	}
}
