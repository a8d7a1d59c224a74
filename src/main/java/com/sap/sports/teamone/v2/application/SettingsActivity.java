/*
 * Adds SettingsFragment as the whole content only on a fresh start; after recreation the fragment
 * manager restores it, so the restored fragment keeps its state. This class never sets the two
 * change flags, which start false.
 */
package com.sap.sports.teamone.v2.application;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.sports.teamone.v2.application.fragment.SettingsFragment;

/**
 * Hosts the settings screen; started from the drawer with the extras accountId, serverUrl and
 * email. The reminder dialog marks what it changed in profileChanged and settingsChanged.
 */
public final class SettingsActivity extends AppCompatActivity {
	public boolean profileChanged;
	public boolean settingsChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
