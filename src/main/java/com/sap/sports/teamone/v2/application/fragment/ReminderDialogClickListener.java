/*
 * Saves the reminder value entered in the dialog that SettingsFragment.showReminderDialog builds,
 * when its positive button is pressed. It packs the entered count and both spinner positions into
 * one int. The value is stored only when it differs from the one the dialog opened with. After a
 * store, the preference list is redrawn so its summaries are recomputed, and a change flag is set
 * on the SettingsActivity.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.SyncManagerBase;
import support.Setting;

import com.sap.sports.teamone.v2.application.SettingsActivity;

/**
 * Stores the reminder setting entered in the reminder dialog.
 */
public final class ReminderDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final View view;
    public final EditText editText;
    public final Spinner hourSpinner;
    public final Spinner minuteSpinner;
    public final int initialValue;
    public final Setting setting;
    /**
     * Receives showReminderDialog's isAllDay argument.
     */
    public final boolean isNormal;

    public ReminderDialogClickListener(SettingsFragment fragment, View view, EditText editText, Spinner hourSpinner, Spinner minuteSpinner, int initialValue, Setting setting, boolean isNormal) {
        this.fragment = fragment;
        this.view = view;
        this.editText = editText;
        this.hourSpinner = hourSpinner;
        this.minuteSpinner = minuteSpinner;
        this.initialValue = initialValue;
        this.setting = setting;
        this.isNormal = isNormal;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Hide the soft keyboard
        android.view.inputmethod.InputMethodManager inputMethodManager = SyncManagerBase.inputMethodManager;
        inputMethodManager.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        // Encode and store the setting as an integer:
        // bits 0..1 from the mode spinner, bits 2..3 from the offset spinner, the entered count above
        String countText = this.editText.getText().toString();
        // An empty count is refused: the setting keeps its value.
        if (countText.isEmpty())
            return;
        int count = Integer.parseInt(countText);
        int hours = this.hourSpinner.getSelectedItemPosition();
        int minutes = this.minuteSpinner.getSelectedItemPosition();
        // The count ends up in bits 4 and up, e.g. count 15, offset 0 and mode 1 give (15 << 4) |
        // (0 << 2) | 1 = 241, which showReminderDialog decodes back with & 3, (>> 2) & 3 and >> 4.
        int value = (((count << 2) | (hours & 3)) << 2) | (minutes & 3);
        // An unchanged value is not written, so no flag is set and the list is not redrawn.
        if (value != this.initialValue) {
            this.setting.putInt(value);
            // Notifying the adapter makes the summary providers run again with the new stored
            // value.
            RecyclerView.Adapter adapter = this.fragment.getListView().getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            SettingsActivity activity = this.fragment.activity;
            if (activity != null) {
                // True for the all-day reminder, which marks profileChanged; the standard reminder
                // marks settingsChanged instead.
                if (this.isNormal) {
                    activity.profileChanged = true;
                } else {
                    activity.settingsChanged = true;
                }
            }
        }
    }
}
