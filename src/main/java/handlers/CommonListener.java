/*
 * Implements two listener interfaces in one class. Neither callback reads kind: each does its
 * single job whichever kind was passed, so the behaviour follows where the instance is registered.
 */
package handlers;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;

import app.util.Logger;

/**
 * One listener class for several callbacks; kind picks the behaviour. 28 pads the settings list
 * by the system bars, 29 applies the detailed-log switch to the log level.
 */
public final class CommonListener implements OnApplyWindowInsetsListener, Preference.OnPreferenceChangeListener {
    public final int kind;

    public CommonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // setPadding replaces any earlier padding. Top is set to 0 rather than the status bar
        // inset, while left, right and bottom take the bar sizes: a 48px bottom navigation bar
        // gives 48px bottom padding.
        v.setPadding(bars.left, 0, bars.right, bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The same levels as at logon: DEBUG with the detailed log, INFO without it.
        Logger.level = Boolean.TRUE.equals(newValue) ? 2 : 4;
        // Returning true lets the preference store the new value. Any value other than
        // Boolean.TRUE, including null, selects 4.
        return true;
    }
}
