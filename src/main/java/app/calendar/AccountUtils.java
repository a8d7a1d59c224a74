/*
 * Mirrors the app accounts' calendars and events into the Android Calendar provider, using one
 * Android account per app account. enableCalendarSync and removeCalendar create and drop those
 * accounts under the write lock. writeEvents, applyChanges and deleteEvents write calendars and
 * events, and readAccountData, queryEvents and queryCalendars read them; each of these expects the
 * caller to hold the read lock. Every provider call goes through a URI marked as coming from the
 * sync adapter for that account, and calendars are matched by the backend id kept in _SYNC_ID. Two
 * preference string sets record which app accounts have a calendar account and which ones ever had
 * the sync set up.
 */
package app.calendar;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.sync.SyncManagerBase;
import app.util.Logger;

import com.sap.sports.teamone.base.calendar.Calendar;
import com.sap.sports.teamone.base.calendar.CalendarEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
        // Only the presence of the intent is checked, not where it points; setPendingIntent(null)
        // makes this false again.
        return pendingIntent != null;
    }

    public static Intent getLaunchIntent() {
        // Null when nothing waits, so callers must check for null or call isSignedIn first.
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
        // Both permissions are needed because this class queries and also writes the provider;
        // READ alone still gives false.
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
        // Scans every account of the calendar type and compares its stored app account id; if
        // several match, the first one in the returned array wins.
        for (Account account : SyncManagerBase.accountManager.getAccountsByType("com.sap.sports.calendar")) {
            // A null accountId never matches, so the method then returns null.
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
        // The id is read before removal because the account's user data goes away with the
        // account.
        String accountId = SyncManagerBase.accountManager.getUserData(account, "accountId");
        SyncManagerBase.accountManager.removeAccountExplicitly(account);
        Logger.info(AccountUtils.class, "Removed calendar account " + account.name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        // Nothing is written when the set is missing or does not hold the id.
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
        // The extra is always put, as false for a fetch, so the sync adapter can read it either
        // way.
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, upload);
        ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
    }

    /**
     * Stores the ids of the app accounts that have a calendar account.
     *
     * @param ids the app account ids
     */
    public static void saveAccountSet(Set<String> ids) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        // The whole set replaces the stored one, and the copy means the caller's own set object is
        // not handed to the preferences.
        prefs.edit().putStringSet("prefCalendarAccounts", new HashSet<>(ids)).apply();
    }

    /**
     * Adds the calendar account of an app account under the given name, syncable, and keeps its id
     * in the preferences. Call with the write lock held.
     *
     * @param accountId id of the app account
     * @param name      name of the calendar account
     */
    public static void renameAccount(String accountId, String name) {
        // The account has no password; its only user data is the app account id that findAccount
        // matches on.
        Account account = new Account(name, "com.sap.sports.calendar");
        Bundle userData = new Bundle();
        userData.putString("accountId", accountId);
        SyncManagerBase.accountManager.addAccountExplicitly(account, null, userData);
        // Syncable 1 together with automatic sync lets the system run the calendar sync adapter
        // for this account, for example after markDirty.
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
        Logger.info(AccountUtils.class, "Added calendar account " + name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        // The stored set is copied before the id is added, and an empty set is used when none is
        // stored yet.
        Set<String> ids = new HashSet<>(prefs.getStringSet("prefCalendarAccounts", new HashSet<String>()));
        ids.add(accountId);
        saveAccountSet(ids);
    }

    /**
     * @param account the calendar account
     * @return the calendars URI of the account, as the sync adapter sees it
     */
    public static Uri getAccountUri(Account account) {
        return asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account);
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        // CALLER_IS_SYNCADAPTER together with the account name and type is how the Calendar
        // provider accepts writes to sync columns such as _SYNC_ID for that account's rows.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }

    /**
     * Writes calendars with their events into the calendar account of the app account. Call with
     * the read lock held.
     *
     * @param record     the app account
     * @param calendars  the calendars ({@link Calendar})
     * @param replaceAll true to remove the calendars stored before
     */
    public static void writeEvents(AccountRecord record, List calendars, boolean replaceAll) {
        // With no calendar account for the app account, nothing is written and the calendars keep
        // their old calendarId.
        Account account = findAccount(record.accountId);
        if (account == null) {
            return;
        }
        if (replaceAll) {
            // Deletes every calendar row of this account before the new ones are inserted.
            SyncManagerBase.contentResolver.delete(getAccountUri(account),
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[] {account.name, account.type});
        }
        for (Object o : calendars) {
            Calendar calendar = (Calendar) o;
            // The calendar row goes in first because its new row id is needed as the events'
            // CALENDAR_ID.
            Uri uri = SyncManagerBase.contentResolver.insert(getAccountUri(account), calendarValues(account, calendar));
            // A failed insert skips this calendar and its events, and its calendarId stays as it
            // was.
            if (uri == null) {
                continue;
            }
            // The returned URI ends in the new row id; a URI ending in /17 gives 17, and
            // applyChanges and the events then use that id.
            calendar.calendarId = Long.parseLong(uri.getLastPathSegment());
            if (calendar.events != null) {
                insertEvents(account, calendar.calendarId, calendar.events);
            }
        }
    }

    /**
     * Applies changed calendars, each against its former state. Call with the read lock held.
     *
     * @param accountId id of the app account
     * @param updated   the calendars as they are now
     * @param previous  the same calendars as they were, in the same order
     */
    public static void applyChanges(String accountId, LinkedList updated, LinkedList previous) {
        Account account = findAccount(accountId);
        if (account == null) {
            return;
        }
        // The two lists are walked in step, so previous must hold at least as many items as
        // updated; otherwise next() throws NoSuchElementException.
        Iterator oldItems = previous.iterator();
        for (Object o : updated) {
            Calendar calendar = (Calendar) o;
            Calendar old = (Calendar) oldItems.next();
            // The row is found by the old backend id. If no row has it, the calendar is skipped,
            // and its events are neither deleted nor inserted.
            long id = findCalendarId(account, old.backendId);
            if (id < 0) {
                continue;
            }
            calendar.calendarId = id;
            // Only a change in the calendar's own fields rewrites the calendar row; event changes
            // are handled below.
            if (!calendar.topLevelEquals(old)) {
                SyncManagerBase.contentResolver.update(ContentUris.withAppendedId(getAccountUri(account), id),
                        calendarValues(account, calendar), null, null);
            }

            // delete the events that are gone or changed, insert the new and the changed ones
            if (old.events != null) {
                for (CalendarEvent event : old.events) {
                    // Events are compared by CalendarEvent equality, so an event that differs
                    // counts as gone here and as new below. The rows deleted are those matching
                    // the calendar id, event id and category id.
                    if (calendar.events == null || !calendar.events.contains(event)) {
                        SyncManagerBase.contentResolver.delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                                CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events._SYNC_ID + "=? AND "
                                        + CalendarContract.Events.SYNC_DATA1 + "=?",
                                new String[] {String.valueOf(id), event.eventId, event.categoryId});
                    }
                }
            }
            if (calendar.events != null) {
                List<CalendarEvent> added = new ArrayList<>();
                for (CalendarEvent event : calendar.events) {
                    // For example, with old {A, B} and new {B, C}, A is deleted above, C is
                    // inserted here and B is left untouched.
                    if (old.events == null || !old.events.contains(event)) {
                        added.add(event);
                    }
                }
                // insertEvents makes no provider call for an empty list, so nothing is inserted
                // and no reminders are added then.
                insertEvents(account, id, added);
            }
        }
    }

    /**
     * Removes calendars with their events. Call with the read lock held.
     *
     * @param accountId id of the app account
     * @param deleted   the calendars to remove
     */
    public static void deleteEvents(String accountId, LinkedList deleted) {
        Account account = findAccount(accountId);
        if (account == null) {
            return;
        }
        for (Object o : deleted) {
            Calendar calendar = (Calendar) o;
            // Only calendar rows matching the account and the backend id are deleted; a calendar
            // that has no row is silently ignored.
            SyncManagerBase.contentResolver.delete(getAccountUri(account),
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                            + CalendarContract.Calendars._SYNC_ID + "=?",
                    new String[] {account.name, account.type, calendar.backendId});
        }
    }

    /**
     * Reads the calendars of the calendar account with their events. Call with the read lock
     * held.
     *
     * @param account the calendar account
     * @return the calendars ({@link Calendar})
     */
    public static List<Calendar> readAccountData(Account account) {
        List<Calendar> calendars = new ArrayList<>();
        // The projection order fixes the indexes read below: 0 is the row id, 1 the backend id, 2
        // the type and 3 the name.
        Cursor c = SyncManagerBase.contentResolver.query(getAccountUri(account),
                new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars._SYNC_ID,
                        CalendarContract.Calendars.CAL_SYNC1, CalendarContract.Calendars.NAME},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[] {account.name, account.type}, null);
        // A null cursor gives an empty list rather than an error.
        if (c == null) {
            return calendars;
        }
        try {
            while (c.moveToNext()) {
                Calendar calendar = new Calendar();
                calendar.calendarId = c.getLong(0);
                calendar.backendId = c.getString(1);
                calendar.type = c.getString(2);
                calendar.name = c.getString(3);
                calendars.add(calendar);
            }
        } finally {
            // The calendars cursor is closed before any events are read, so only one cursor is
            // open at a time; each calendar then costs one events query.
            c.close();
        }
        for (Calendar calendar : calendars) {
            Set<CalendarEvent> events = readEvents(account, calendar.calendarId);
            // events stay null when there are none, as the parser leaves them
            calendar.events = events.isEmpty() ? null : events;
        }
        return calendars;
    }

    private static Set<CalendarEvent> readEvents(Account account, long calendarId) {
        Set<CalendarEvent> events = new HashSet<>();
        // The column order here must match the getX indexes below. Index 7 is SYNC_DATA6 and index
        // 8 is SYNC_DATA3, an order that differs from the one insertEvents writes.
        Cursor c = SyncManagerBase.contentResolver.query(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                new String[] {CalendarContract.Events._SYNC_ID, CalendarContract.Events.SYNC_DATA1,
                        CalendarContract.Events.SYNC_DATA2, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
                        CalendarContract.Events.ALL_DAY, CalendarContract.Events.SYNC_DATA6,
                        CalendarContract.Events.SYNC_DATA3, CalendarContract.Events.SYNC_DATA4,
                        CalendarContract.Events.SYNC_DATA5, CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_TIMEZONE,
                        CalendarContract.Events.EVENT_END_TIMEZONE},
                CalendarContract.Events.CALENDAR_ID + "=?", new String[] {String.valueOf(calendarId)}, null);
        if (c == null) {
            return events;
        }
        try {
            while (c.moveToNext()) {
                CalendarEvent event = new CalendarEvent();
                event.calendarId = calendarId;
                // The calendar id is also added through addCalendarId, the same call queryEvents
                // uses when the event turns up in another calendar.
                event.addCalendarId(calendarId);
                event.eventId = c.getString(0);
                event.categoryId = c.getString(1);
                event.appointmentType = c.getString(2);
                event.subject = c.getString(3);
                event.note = c.getString(4);
                event.location = c.getString(5);
                // insertEvents stores ALL_DAY as 1 or 0.
                event.isAllDay = c.getInt(6) != 0;
                // insertEvents writes "1" or "0"; anything other than "1", including null, reads
                // as false.
                event.timeUndetermined = "1".equals(c.getString(7));
                event.url = c.getString(8);
                event.startDate = c.getString(9);
                event.endDate = c.getString(10);
                event.from = c.getLong(11);
                event.to = c.getLong(12);
                event.timeZone = c.getString(13);
                event.endTimeZone = c.getString(14);
                // Rows that compare equal as CalendarEvent collapse into one set entry.
                events.add(event);
            }
        } finally {
            c.close();
        }
        return events;
    }

    private static long findCalendarId(Account account, String backendId) {
        Cursor c = SyncManagerBase.contentResolver.query(getAccountUri(account),
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                        + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[] {account.name, account.type, backendId}, null);
        if (c == null) {
            return -1;
        }
        try {
            // If several rows match, the first one's id is used; -1 means no row was found or the
            // query failed.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static ContentValues calendarValues(Account account, Calendar calendar) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        values.put(CalendarContract.Calendars._SYNC_ID, calendar.backendId);
        values.put(CalendarContract.Calendars.CAL_SYNC1, calendar.type);
        values.put(CalendarContract.Calendars.NAME, calendar.name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar.name);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        // Read access keeps users from editing these calendars in calendar apps, so changes come
        // only through the sync adapter writes here.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        return values;
    }

    private static void insertEvents(Account account, long calendarId, Iterable<CalendarEvent> events) {
        List<ContentValues> rows = new ArrayList<>();
        for (CalendarEvent event : events) {
            // Each event's calendarId is set as a side effect, so callers see the calendar row the
            // event was written to.
            event.calendarId = calendarId;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events._SYNC_ID, event.eventId);
            values.put(CalendarContract.Events.SYNC_DATA1, event.categoryId);
            values.put(CalendarContract.Events.SYNC_DATA2, event.appointmentType);
            values.put(CalendarContract.Events.SYNC_DATA3, event.url);
            values.put(CalendarContract.Events.SYNC_DATA4, event.startDate);
            values.put(CalendarContract.Events.SYNC_DATA5, event.endDate);
            // Stored as text so that readEvents can read it back by comparing with "1".
            values.put(CalendarContract.Events.SYNC_DATA6, event.timeUndetermined ? "1" : "0");
            values.put(CalendarContract.Events.TITLE, event.subject);
            values.put(CalendarContract.Events.DESCRIPTION, event.note);
            values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
            values.put(CalendarContract.Events.ALL_DAY, event.isAllDay ? 1 : 0);
            values.put(CalendarContract.Events.DTSTART, event.from);
            values.put(CalendarContract.Events.DTEND, event.to);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, event.timeZone);
            values.put(CalendarContract.Events.EVENT_END_TIMEZONE, event.endTimeZone);
            rows.add(values);
        }
        // An empty list makes no provider call at all.
        if (!rows.isEmpty()) {
            // bulkInsert returns only a count, which is why addReminders has to look the new rows
            // up again by their sync ids.
            SyncManagerBase.contentResolver.bulkInsert(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                    rows.toArray(new ContentValues[0]));
            addReminders(account, calendarId, events);
        }
    }

    /**
     * Gives the events the reminder of the settings (prefReminderStd, or prefReminderAllday for
     * all-day events): the mode in bits 0..1 (none, notification, alarm), the unit of the offset in
     * bits 2..3 (minutes, hours, days) and the count from bit 4.
     */
    private static void addReminders(Account account, long calendarId, Iterable<CalendarEvent> events) {
        for (CalendarEvent event : events) {
            // The preference is picked per event, so all-day and timed events in one batch can get
            // different reminders.
            int setting = (Integer) (event.isAllDay ? AppBootstrap.reminderAlldayPref : AppBootstrap.reminderStdPref).value;
            int mode = setting & 3;
            if (mode == 0) {
                continue;
            }
            // For example, setting 38 (binary 100110) gives mode 38&3 = 2, unit index (38>>2)&3 =
            // 1, which is 60 minutes, and count 38>>4 = 2, so the reminder is 120 minutes before,
            // as an alarm.
            int minutes = (setting >> 4) * new int[] {1, 60, 24 * 60}[(setting >> 2) & 3];
            // Every row with this calendar, event and category id gets a reminder, so a matching
            // row that was already there gets another one.
            Cursor c = SyncManagerBase.contentResolver.query(asSyncAdapter(CalendarContract.Events.CONTENT_URI, account),
                    new String[] {CalendarContract.Events._ID},
                    CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events._SYNC_ID + "=? AND "
                            + CalendarContract.Events.SYNC_DATA1 + "=?",
                    new String[] {String.valueOf(calendarId), event.eventId, event.categoryId}, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, c.getLong(0));
                    values.put(CalendarContract.Reminders.MINUTES, minutes);
                    // Mode 2 gives an alarm; any other nonzero mode gives a notification alert.
                    values.put(CalendarContract.Reminders.METHOD, mode == 2 ? CalendarContract.Reminders.METHOD_ALARM : CalendarContract.Reminders.METHOD_ALERT);
                    SyncManagerBase.contentResolver.insert(asSyncAdapter(CalendarContract.Reminders.CONTENT_URI, account), values);
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Reads the events of the calendars of the calendar account that overlap the given time range.
     * An event found in several calendars is returned once, with the ids of all of them. Call with
     * the read lock held.
     *
     * @param account the calendar account
     * @param begin   start of the range (epoch millis)
     * @param end     end of the range (epoch millis)
     * @return the events ({@link CalendarEvent})
     */
    public static Collection<CalendarEvent> queryEvents(Account account, long begin, long end) {
        // Keyed by getObjectId in insertion order, so the first calendar an event is met in
        // supplies the returned object and its position.
        Map<String, CalendarEvent> events = new LinkedHashMap<>();
        for (Calendar calendar : readAccountData(account)) {
            if (calendar.events == null) {
                continue;
            }
            for (CalendarEvent event : calendar.events) {
                // Both bounds are inclusive. With begin 100 and end 200, an event from 200 to 300
                // is kept and one ending at 99 is dropped.
                if (event.to < begin || event.from > end) {
                    continue;
                }
                CalendarEvent known = events.get(event.getObjectId());
                if (known == null) {
                    events.put(event.getObjectId(), event);
                } else {
                    // The later calendar's id is added to the first copy, and the duplicate event
                    // object is dropped.
                    known.addCalendarId(calendar.calendarId);
                }
            }
        }
        return events.values();
    }

    /**
     * Reads the names of the calendars of the calendar account. Call with the read lock held.
     *
     * @param account the calendar account
     * @return the calendar names by calendar id
     */
    public static Map<Long, String> queryCalendars(Account account) {
        // Keeps the provider's row order; the map is empty when there are no calendars or the
        // query fails.
        Map<Long, String> calendars = new LinkedHashMap<>();
        Cursor c = SyncManagerBase.contentResolver.query(getAccountUri(account),
                new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[] {account.name, account.type}, null);
        if (c == null) {
            return calendars;
        }
        try {
            while (c.moveToNext()) {
                calendars.put(c.getLong(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return calendars;
    }

    /**
     * Adds the calendar account of an app account, if it has none yet.
     *
     * @param accountId id of the app account
     * @param name      name of the calendar account
     */
    public static void enableCalendarSync(String accountId, String name) {
        // The calling thread must not hold the read lock here, because ReentrantReadWriteLock
        // cannot upgrade a read lock to a write lock and this call would block forever.
        lock.writeLock().lock();
        try {
            // An existing account keeps its old name. name is used only for a new account, and
            // only then is the pending intent set.
            if (findAccount(accountId) == null) {
                renameAccount(accountId, name);
                // The new calendar shows in the phone's calendar app: the user is pointed there (the event list's
                // badge and calendar dialog, the calendar screen's status row) until the app was opened.
                setPendingIntent(new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()));
            }
        } finally {
            lock.writeLock().unlock();
        }
        // The sync was set up for the account: from now on it counts as configured, also once it is turned off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        // This preference is updated outside the lock and written only when the id is new, since
        // add returns false for a known id.
        Set<String> configured = new HashSet<>(prefs.getStringSet("prefCalendarConfigured", new HashSet<String>()));
        if (configured.add(accountId)) {
            prefs.edit().putStringSet("prefCalendarConfigured", configured).apply();
        }
    }

    /**
     * @param accountId id of the app account
     * @return true if the app account has a calendar account
     */
    public static boolean isCalendarSyncEnabled(String accountId) {
        lock.readLock().lock();
        try {
            // Only the read lock is taken, so the answer can be stale once the lock is released.
            return findAccount(accountId) != null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * @param accountId id of the app account
     * @return true if the calendar sync was set up for the app account, whether it is on now or not
     */
    public static boolean isCalendarConfigured(String accountId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
        Set<String> ids = prefs.getStringSet("prefCalendarConfigured", null);
        // A missing set means the sync was never set up for any account.
        return ids != null && ids.contains(accountId);
    }

    /**
     * Removes the calendar account of an app account, if it has one.
     *
     * @param accountId id of the app account
     */
    public static void removeCalendar(String accountId) {
        lock.writeLock().lock();
        try {
            Account account = findAccount(accountId);
            if (account != null) {
                // The id stays in prefCalendarConfigured, so isCalendarConfigured still returns
                // true after removal.
                removeAccount(account);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
