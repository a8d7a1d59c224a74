/*
 * Answers a change of a settings switch by opening the system's battery optimization settings
 * through the fragment's batteryLauncher.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

import com.sap.sports.teamone.v2.application.fragment.SettingsFragment;

/**
 * Change listener of the battery-optimization switch (kind 16): opens the system's battery
 * optimization settings. The switch is not changed here; it is set from the battery state when
 * the settings return (PreferenceActionHandler 7).
 */
public final class ClipReceiver31 implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final int kind;

    public ClipReceiver31(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.batteryLauncher.launch(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        // Returning false tells the Preference to reject the new value, so the switch keeps its
        // state until the battery state sets it.
        return false;
    }
}
