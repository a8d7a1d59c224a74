/*
 * Wraps one int preference: the constructor reads the stored value into value once, putInt changes
 * value and writes it back, and isAccepted compares it with 1. Every instance shares the one
 * static SharedPreferences, taken from the context of whichever setting is constructed first.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * An int setting kept in the default shared preferences under its own key.
 */
public final class Setting {
    /**
     * The shared preferences that hold the settings; set by the first setting created.
     */
    public static SharedPreferences prefs;

    /**
     * Preference key of the setting.
     */
    public final String key;

    /**
     * Current value, an Integer. It starts with the stored value, or the default if none is stored.
     */
    public Object value;

    /**
     * Creates the setting and reads its stored value.
     *
     * @param context      the context whose default shared preferences are used
     * @param defaultValue the value used while none is stored
     * @param key          the preference key
     */
    public Setting(Context context, int defaultValue, String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        this.key = key;
        this.value = prefs.getInt(key, defaultValue);
    }

    /**
     * Sets the value and stores it.
     *
     * @param value the new value
     */
    public void putInt(int value) {
        this.value = value;
        // The field is set first, and apply updates the in-memory preferences at once while
        // writing to disk in the background, so a setting constructed later for the same key
        // already reads the new value.
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * @return true if the value is 1, the value of an accepted agreement
     */
    public boolean isAccepted() {
        return ((Integer) value) == 1;
    }
}
