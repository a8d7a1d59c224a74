/*
 * Resets a switch preference to unchecked when the dialog it is attached to is cancelled, for
 * example by the back button or a tap outside it.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.DialogInterface;

import androidx.preference.SwitchPreference;

public final class SwitchCancelListener implements DialogInterface.OnCancelListener {
    public final SwitchPreference preference;

    public SwitchCancelListener(SwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.preference.setChecked(false);
    }
}
