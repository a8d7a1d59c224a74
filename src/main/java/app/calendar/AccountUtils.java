package app.calendar;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.sync.SyncManagerBase;
import app.util.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Access to the Android accounts of type "com.sap.sports.calendar" that carry the calendars of the
 * app accounts. Each one holds the id of its app account in the user data "accountId"; the ids of
 * the linked accounts are kept in the preference "prefCalendarAccounts".
 */
public final class AccountUtils {
    /**
     * Guards the calendar accounts: adding or removing them takes the write lock, reading or
     * writing their calendars the read lock.
     */
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * An intent the user still has to act on; while it is held the main screen shows its badge
     * and the status row offers it.
     */
    private static Intent pendingIntent;

    private AccountUtils() {}

    /**
     * @return true while a pending intent waits for the user
     */
    public static boolean isSignedIn() {
        return pendingIntent != null;
    }

    public static Intent getLaunchIntent() {
        return pendingIntent;
    }

    public static void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    /**
     * @return true if the app may read and write the calendars, i.e. both calendar permissions are
     * granted
     */
    public static boolean isEnabled() {
        return ContextCompat.checkSelfPermission(SyncManagerBase.appContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SyncManagerBase.appContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Finds the calendar account of an app account. Call with the lock held.
     *
     * @param accountId id of the app account
     * @return the Android account, or null if there is none
     */
    public static Account findAccount(String accountId) {
        for (Account account : SyncManagerBase.accountManager.getAccountsByType("com.sap.sports.calendar")) {
            if (accountId != null && accountId.equals(SyncManagerBase.accountManager.getUserData(account, "accountId"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Removes the Android account and its id from the preferences. Call with the write lock held.
     *
     * @param account the calendar account
     */
    public static void removeAccount(Account account) {
        String accountId = SyncManagerBase.accountManager.getUserData(account, "accountId");
        SyncManagerBase.accountManager.removeAccountExplicitly(account);
        Logger.info(AccountUtils.class, "Removed calendar account " + account.name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        Set<String> ids = prefs.getStringSet("prefCalendarAccounts", null);
        if (ids != null && ids.contains(accountId)) {
            // The set returned by the preferences must not be changed, so a copy is stored.
            Set<String> remaining = new HashSet<>(ids);
            remaining.remove(accountId);
            prefs.edit().putStringSet("prefCalendarAccounts", remaining).apply();
        }
    }

    /**
     * Requests a sync of the calendars of the account, for local changes to be sent (upload) or
     * for the backend's calendars to be fetched.
     *
     * @param account the calendar account
     * @param upload  true to send local changes, false to fetch
     */
    public static void markDirty(Account account, boolean upload) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, upload);
        ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
    }
}
