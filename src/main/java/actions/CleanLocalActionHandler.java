/*
 * Reacts only when the switch is turned on, by showing a themed confirmation dialog; turning it
 * off shows nothing. The Yes button hands the fragment and the switch to a FeedActionListener
 * built with 3. The No button and a cancelled dialog both clear the switch again. The change is
 * accepted before the user answers, so the switch already shows as on while the dialog is open.
 */
package actions;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.feed.FeedActionListener;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.fragment.SettingsFragment;
import com.sap.sports.teamone.v2.application.fragment.SwitchCancelListener;

/**
 * Change listener of the wipe-local-data switch (kind 12): turning it on asks for confirmation;
 * yes wipes the local data (FeedActionListener kind 3), no or cancel turns the switch off again.
 */
public final class CleanLocalActionHandler implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final SettingsFragment fragment;
    public final SwitchPreference preference;

    public CleanLocalActionHandler(int kind, SettingsFragment fragment, SwitchPreference preference) {
        this.kind = kind;
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        // Boolean.TRUE.equals also treats a null or non-Boolean value as off, so no dialog appears
        // for it.
        if (Boolean.TRUE.equals(newValue)) {
            new AlertDialog.Builder(new ContextThemeWrapper(fragment.activity, R.style.Theme_MaterialComponents_Dialog_Alert))
                    .setTitle(R.string.tOne_dialog_title_confirm_app_data_deletion)
                    .setMessage(R.string.tOne_dialog_message_confirm_app_data_deletion)
                    .setPositiveButton(R.string.ais_yes, new FeedActionListener(3, fragment, preference))
                    .setNegativeButton(R.string.ais_no, (dialog, which) -> preference.setChecked(false))
                    .setOnCancelListener(new SwitchCancelListener(preference))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        // Always true, so the preference keeps the new value and only the dialog's buttons can
        // undo it.
        return true;
    }
}
