/*
 * Stand-in for the phone's calendar provider (stubs/device): the content provider of `com.android.calendar` with its
 * calendars, events and reminders tables in an in-memory SQLite database. As on a phone, only a sync adapter (the
 * URI's `caller_is_syncadapter=true` with the account's name and type) writes calendars; deleting a calendar deletes
 * its events, deleting an event its reminders, and removing an Android account deletes that account's calendars.
 * Other apps' changes to events mark them dirty. Columns are those of CalendarContract, added as callers name them.
 * The device registers it on boot (Device.kt); tests get it with the device.
 */
package device

import android.accounts.AccountManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract

class CalendarProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        TABLES.keys.forEachIndexed { i, path -> addURI(CalendarContract.AUTHORITY, path, i * 2); addURI(CalendarContract.AUTHORITY, "$path/#", i * 2 + 1) }
    }

    override fun onCreate(): Boolean {
        // Calendars, events and reminders last only as long as this provider object, so each
        // device starts with none, while the phone's provider keeps them in a file across
        // restarts.
        db = SQLiteDatabase.create(null)
        TABLES.values.forEach { db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY AUTOINCREMENT)") }
        // As on a phone, the calendars of an Android account go with the account.
        AccountManager.get(context).addOnAccountsUpdatedListener({ accounts ->
            val names = accounts.map { it.name + "\u0000" + it.type }.toSet()
            val gone = ids("Calendars", null, null) { it.getString(1) + "\u0000" + it.getString(2) !in names }
            if (gone.isNotEmpty()) deleteRows("Calendars", "_id IN (${gone.joinToString(",")})", null)
        }, null, false)
        return true
    }

    private fun table(uri: Uri): Pair<String, Long?> {
        val code = matcher.match(uri)
        // Only calendars, events and reminders, each with or without an id, are matched here; URIs
        // of the phone's other calendar tables, such as instances or attendees, fail with
        // IllegalArgumentException.
        require(code >= 0) { "unknown URI $uri" }
        return TABLES.values.elementAt(code / 2) to if (code % 2 == 1) ContentUris.parseId(uri) else null
    }

    private fun isSyncAdapter(uri: Uri) = uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)

    /**
     * Adds the columns that the caller names and the table lacks, as the real schema holds them all; numbers are
     * INTEGER columns, so that selection arguments (strings) compare with them as on the real provider.
     */
    private fun columns(table: String, names: Iterable<String>, values: ContentValues? = null) {
        val known = db.rawQuery("PRAGMA table_info($table)", null).use { c -> buildSet { while (c.moveToNext()) add(c.getString(1)) } }
        names.filter { it !in known && it.matches(Regex("\\w+")) }.forEach {
            db.execSQL("ALTER TABLE $table ADD COLUMN $it" + if (it in INTEGER_COLUMNS || values?.get(it) is Number) " INTEGER" else "")
        }
    }

    private fun where(selection: String?, id: Long?) = listOfNotNull(selection?.let { "($it)" }, id?.let { "_id=$it" }).joinToString(" AND ").ifEmpty { null }

    private fun ids(table: String, selection: String?, args: Array<out String>?, keep: (Cursor) -> Boolean = { true }): List<Long> {
        val cols = if (table == "Calendars") arrayOf("_id", "account_name", "account_type") else arrayOf("_id")
        if (table == "Calendars") columns(table, cols.toList())
        return db.query(table, cols, selection, args, null, null, null).use { c -> buildList { while (c.moveToNext()) if (keep(c)) add(c.getLong(0)) } }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (table, id) = table(uri)
        projection?.let { columns(table, it.toList()) }
        return db.query(table, projection, where(selection, id), args, null, null, sortOrder)
            .apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, _) = table(uri)
        require(table != "Calendars" || isSyncAdapter(uri)) { "only a sync adapter adds calendars" }
        val row = ContentValues(values ?: ContentValues())
        if (table == "Events" && !isSyncAdapter(uri)) row.put(CalendarContract.Events.DIRTY, 1)
        columns(table, row.keySet(), row)
        val id = db.insertOrThrow(table, null, row)
        if (table == "Reminders") {
            columns("Events", listOf(CalendarContract.Events.HAS_ALARM))
            db.execSQL("UPDATE Events SET hasAlarm=1 WHERE _id=?", arrayOf(row.getAsLong(CalendarContract.Reminders.EVENT_ID)))
        }
        changed(uri)
        return ContentUris.withAppendedId(Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + uri.pathSegments[0]), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (table, id) = table(uri)
        require(table != "Calendars" || isSyncAdapter(uri) || values?.keySet()?.all { it in USER_CALENDAR_COLUMNS } == true) { "only a sync adapter changes calendars" }
        val row = ContentValues(values ?: ContentValues())
        if (table == "Events" && !isSyncAdapter(uri)) row.put(CalendarContract.Events.DIRTY, 1)
        columns(table, row.keySet(), row)
        return db.update(table, row, where(selection, id), args).also { if (it > 0) changed(uri) }
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (table, id) = table(uri)
        require(table != "Calendars" || isSyncAdapter(uri)) { "only a sync adapter deletes calendars" }
        if (table == "Events" && !isSyncAdapter(uri)) {
            // Another app's delete marks the events for the sync adapter, which removes them after telling the server.
            columns(table, listOf(CalendarContract.Events.DELETED, CalendarContract.Events.DIRTY))
            return db.update(table, ContentValues().apply { put(CalendarContract.Events.DELETED, 1); put(CalendarContract.Events.DIRTY, 1) },
                where(selection, id), args).also { if (it > 0) changed(uri) }
        }
        return deleteRows(table, where(selection, id), args)
    }

    /** Deletes the rows with what depends on them: a calendar's events, an event's reminders. */
    private fun deleteRows(table: String, selection: String?, args: Array<out String>?): Int {
        val ids = ids(table, selection, args)
        if (ids.isEmpty()) return 0
        val list = ids.joinToString(",")
        when (table) {
            "Calendars" -> { columns("Events", listOf("calendar_id")); deleteRows("Events", "calendar_id IN ($list)", null) }
            "Events" -> { columns("Reminders", listOf("event_id")); db.delete("Reminders", "event_id IN ($list)", null) }
        }
        db.delete(table, "_id IN ($list)", null)
        changed(CalendarContract.CONTENT_URI)
        return ids.size
    }

    private fun changed(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    override fun getType(uri: Uri): String = if (uri.pathSegments.firstOrNull() == "time") "time/epoch" // a point in time (calendar apps' VIEW)
        else "vnd.android.cursor." + (if (table(uri).second != null) "item" else "dir") + "/" + table(uri).first.lowercase()

    companion object {
        /** URI paths and their tables. */
        private val TABLES = linkedMapOf("calendars" to "Calendars", "events" to "Events", "reminders" to "Reminders")
        /** What a calendar app may change on a calendar that a sync adapter owns. */
        private val INTEGER_COLUMNS = setOf("calendar_id", "event_id", "allDay", "dtstart", "dtend", "visible", "sync_events", "deleted",
            "dirty", "hasAlarm", "minutes", "method", "calendar_access_level", "calendar_color")
        private val USER_CALENDAR_COLUMNS = setOf(CalendarContract.Calendars.VISIBLE, CalendarContract.Calendars.CALENDAR_COLOR)

        /** Registers the provider under the calendar authority, as the phone's calendar storage is. */
        fun install() {
            org.robolectric.Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY)
        }
    }
}
