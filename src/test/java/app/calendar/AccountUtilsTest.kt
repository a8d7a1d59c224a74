/*
 * Runs the calendar sync round trip for one account after init calls
 * device.CalendarProvider.install(), which JUnit repeats for each new test instance: enable sync,
 * write two calendars, change one, delete the other, then remove the calendar account. After each
 * step, rows reads event titles and reminder minutes back through SyncManagerBase's content
 * resolver, one column at a time.
 */
package app.calendar

import android.database.Cursor
import android.provider.CalendarContract
import app.account.AccountRecord
import app.sync.SyncManagerBase
import com.sap.sports.teamone.base.calendar.Calendar
import com.sap.sports.teamone.base.calendar.CalendarEvent
import java.util.LinkedList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AccountUtils writes, changes and deletes calendars and their events in the device's calendar provider. */
@RunWith(RobolectricTestRunner::class)
class AccountUtilsTest {
    init { device.CalendarProvider.install() }

    private val record = AccountRecord("https://localhost", "anna.berg", null).apply { displayLabel = "Anna" }

    private fun event(id: String, subject: String, allDay: Boolean = false) = CalendarEvent().apply {
        // to is from plus 3 600 000 ms, so every event lasts one hour; id, subject and the all-day
        // flag are all that set two events apart.
        eventId = id; categoryId = "TRAINING"; this.subject = subject; isAllDay = allDay; from = 1_800_000_000_000; to = from + 3_600_000
    }

    private fun calendar(id: String, vararg events: CalendarEvent) = Calendar().apply {
        // The events go into a HashSet, so their order is not kept, which is why rows sorts what
        // it returns.
        backendId = id; type = "TEAM"; name = "Team $id"; this.events = events.toHashSet()
    }

    /**
     * The sort order argument is the queried column itself, so each expected list is in ascending
     * order, such as Camp before Ice training.
     */
    private fun rows(uri: android.net.Uri, column: String): List<String> =
        SyncManagerBase.contentResolver.query(uri, arrayOf(column), null, null, column)!!.use { c: Cursor ->
            buildList { while (c.moveToNext()) add(c.getString(0)) }
        }

    @Test
    fun writeChangeDeleteWithRemindersAndCascade() {
        AccountUtils.enableCalendarSync(record.accountId, record.displayLabel)
        val training = event("E1", "Ice training")
        val camp = event("E2", "Camp", allDay = true)
        AccountUtils.writeEvents(record, listOf(calendar("T1", training), calendar("T2", camp)), false)
        assertEquals(listOf("Camp", "Ice training"), rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE))
        // The settings' defaults: a notification 1 hour before events, 12 hours before all-day events.
        assertEquals(listOf("60", "720"), rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES))

        // A changed event is replaced, the unchanged calendar stays as it was.
        val moved = event("E1", "Ice training (moved)")
        // The new calendars come first and the old ones second; E1 keeps its id but has a new
        // subject, so it counts as changed.
        AccountUtils.applyChanges(record.accountId, LinkedList(listOf(calendar("T1", moved))), LinkedList(listOf(calendar("T1", training))))
        assertEquals(listOf("Camp", "Ice training (moved)"), rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE))
        // Still two reminders after the replacement, so the old event's reminder is not left next
        // to the new one's.
        assertEquals(2, rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size)

        // A deleted calendar takes its events and their reminders along.
        AccountUtils.deleteEvents(record.accountId, LinkedList(listOf(calendar("T2"))))
        // calendar("T2") carries no events, yet Camp goes, so the events to delete are found from
        // the calendar rather than from the list passed.
        assertEquals(listOf("Ice training (moved)"), rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE))
        // Only the 60-minute reminder of the timed event remains; the 720-minute one left with
        // Camp.
        assertEquals(listOf("60"), rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES))

        // Turning the sync off removes the calendar account, and with it its calendars; it stays configured.
        AccountUtils.removeCalendar(record.accountId)
        assertEquals(emptyList<String>(), rows(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME))
        assertEquals(emptyList<String>(), rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE))
        // removeCalendar leaves the account configured but with sync disabled, and both must hold
        // at once.
        assertEquals(true, AccountUtils.isCalendarConfigured(record.accountId) && !AccountUtils.isCalendarSyncEnabled(record.accountId))
    }
}
