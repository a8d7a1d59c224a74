/*
 * Writes team calendars into a fake device calendar provider and runs loadCalendarEvents on them.
 * It then feeds hand-made items to an EventListModel to check its category filter. Dates are built
 * relative to today, so the checks do not depend on when the test runs. The model test captures
 * saved filters through the save callback.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.model

import androidx.test.core.app.ApplicationProvider
import app.account.AccountRecord
import app.calendar.AccountUtils
import app.eventlist.data.CategoryFilter
import app.eventlist.data.EventListItem
import app.eventlist.data.EventListRetrieveData
import com.sap.sports.teamone.base.calendar.Calendar
import com.sap.sports.teamone.base.calendar.CalendarEvent
import com.sap.sports.teamone.v2.eventList.EventListFilter
import com.sap.sports.teamone.v2.eventList.enums.EventListItemType
import com.sap.sports.teamone.v2.healthConnect.HealthConnectManager
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The event list's loading from the device's calendar and the model's saved category selection. */
@RunWith(RobolectricTestRunner::class)
class CalendarEventLoaderTest {
    /**
     * The fake calendar provider is installed when the test class is constructed, before any test
     * touches the calendar.
     */
    init { device.CalendarProvider.install() }

    private val record = AccountRecord("https://localhost", "anna.berg", null).apply { displayLabel = "Anna" }

    /**
     * startDate and endDate name the first and last day inclusively, while to is midnight UTC
     * after the last day. For 3 days from D, endDate is D + 2 and to is D + 3 at 00:00.
     */
    private fun allDay(id: String, category: String, first: LocalDate, days: Long) = CalendarEvent().apply {
        eventId = id; categoryId = category; subject = id; isAllDay = true
        startDate = first.toString(); endDate = first.plusDays(days - 1).toString()
        from = first.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(); to = first.plusDays(days).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    }

    private fun calendar(id: String, vararg events: CalendarEvent) = Calendar().apply { backendId = id; type = "TEAM"; name = id; this.events = events.toHashSet() }

    @Test
    fun multiDayPlaceholderCategoriesAndCalendarPruning() {
        AccountUtils.enableCalendarSync(record.accountId, record.displayLabel)
        val today = LocalDate.now()
        AccountUtils.writeEvents(record, listOf(
            calendar("T1", allDay("Camp", "EVENT", today.plusDays(2), 3), allDay("Workshop", "WORKSHOP", today.plusDays(1), 1)),
            calendar("T2", allDay("Tour", "EVENT", today.plusYears(2), 1))), false)

        val data = loadCalendarEvents(record)!!
        val items = data.events.toList()
        // A 3-day all-day event becomes one item per day, each named with its day number.
        assertEquals(listOf("Camp (day 1 of 3)", "Camp (day 2 of 3)", "Camp (day 3 of 3)"), items.filter { it.eventId == "Camp" }.map { it.eventName })
        // No event today: a placeholder, which is no category of its own.
        assertEquals(listOf(""), items.filter { it.eventListItemType == EventListItemType.EMPTY_TODAY }.map { it.categoryId })
        // WORKSHOP comes back as OTHER, which is also what the used-category set holds.
        assertEquals("OTHER", items.single { it.eventId == "Workshop" }.categoryId)
        assertEquals(setOf("EVENT", "OTHER"), data.usedCategoryIds - "")
        // T2's only event is past the range: the calendar is left out of the filter.
        assertEquals(listOf("T1"), data.availableCalendars.values.toList())

        AccountUtils.removeCalendar(record.accountId)
        // Without the calendar account, the loader returns null rather than empty data.
        assertNull("the calendar account is gone", loadCalendarEvents(record))
    }

    private fun item(id: String, category: String, day: Long) = EventListItem(eventListItemType = EventListItemType.SINGLE_DAY, eventId = id,
        categoryId = category, eventName = id, groupDay = day, eventDateFromTimestamp = day, eventDateToTimestamp = day, eventLocation = null,
        timeUndetermined = false)

    @Test
    fun savedCategorySelectionStaysOverLoads() {
        // A LinkedHashMap keeps TRAINING first and MATCH second, which is the order
        // categoryFilters is indexed by below.
        val categories = linkedMapOf("TRAINING" to CategoryFilter("TRAINING", "Training", 0), "MATCH" to CategoryFilter("MATCH", "Match", 0))
        val saved = ArrayList<EventListFilter>()
        val model = EventListModel(categories, EventListFilter(mutableListOf("TRAINING"), mutableListOf()), { saved += it }, { emptyList() }, {},
            emptyList(), HealthConnectManager(ApplicationProvider.getApplicationContext()), false)
        // This is day 20,000 after the epoch, in milliseconds. E2 falls on the next day, and E3 on
        // the same day as E1.
        val day = 86_400_000L * 20_000
        val events = setOf(item("E1", "TRAINING", day), item("E2", "MATCH", day + 86_400_000))
        model.setEventData(EventListRetrieveData(emptyMap(), events, setOf("TRAINING", "MATCH")))
        assertEquals(listOf(true, false), model.categoryFilters.map { it.isVisible })
        // Only E1 passes the saved TRAINING filter. Items with no event id or an empty one are
        // left out of the check.
        assertEquals(listOf("E1"), model.groupedEvents.value!!.flatMap { it.second }.mapNotNull { it.eventId?.takeIf(String::isNotEmpty) })

        // The next load keeps the selection; turning Match on saves both.
        model.setEventData(EventListRetrieveData(emptyMap(), events + item("E3", "MATCH", day), setOf("TRAINING", "MATCH")))
        assertEquals(listOf(true, false), model.categoryFilters.map { it.isVisible })
        model.categoryFilters[1].visibleState.value = true
        // emitFilter hands the new selection to the save callback, and single() proves the
        // callback ran exactly once.
        model.emitFilter()
        assertEquals(listOf("TRAINING", "MATCH"), saved.single().selectedCategories)
    }
}
