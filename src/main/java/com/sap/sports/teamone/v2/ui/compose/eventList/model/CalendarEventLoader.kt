/*
 * Reads the account's events for a fixed window and then its calendars, each in a separate
 * read-lock section, and returns null if the account can no longer be found in either one. Each
 * event becomes one or more list items keyed by groupDay. A placeholder item is added when nothing
 * falls on today. Unknown categories are then rewritten to OTHER, and the calendar map is reduced
 * to the ids the items carry.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.model

import app.account.AccountRecord
import app.calendar.AccountUtils
import app.eventlist.data.EventListItem
import app.eventlist.data.EventListRetrieveData
import app.format.CachedDateFormatter
import app.media.AttachmentConstants
import app.sync.SyncManagerBase
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.eventList.enums.EventListItemType
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.concurrent.read

/**
 * Loads calendar events for the event list.
 *
 * Reads the account's events and calendars, expands multi-day events into one
 * item per day, sorts the items and drops calendars that no item refers to.
 */
internal fun loadCalendarEvents(account: AccountRecord): EventListRetrieveData? {
    val dayCategories = AttachmentConstants.eventTypes
    val dayCategoryBirthday = AttachmentConstants.birthdayType
    val accountRecord = account.accountId

    // Compute query date range (last 2 months to next 6 months)
    val today = ZonedDateTime.ofInstant(
        Instant.ofEpochMilli(System.currentTimeMillis()),
        ZoneId.of("UTC"),
    )
    // The window starts at midnight UTC on the first day of the month two months before the
    // current one. The day of month is reset first, so the start does not depend on today's day.
    val startDate = today.minusMonths(2).withDayOfMonth(1)
        .truncatedTo(ChronoUnit.DAYS)
    // Taking the month's length from today.plusMonths(6) handles 28 to 31 day months. Truncating,
    // adding a day and subtracting one nanosecond gives 23:59:59.999999999 on that month's last
    // day, which toEpochMilli turns into the ...999 millisecond.
    val endDate = today.plusMonths(6)
        .withDayOfMonth(today.plusMonths(6).toLocalDate().lengthOfMonth())
        .truncatedTo(ChronoUnit.DAYS).plusDays(1).minusNanos(1)
    val beginEpochMillis = startDate.toInstant().toEpochMilli()
    val endEpochMillis = endDate.toInstant().toEpochMilli()

    // Query line 1: Load a snapshot of events for the date range
    val calendarEvents = AccountUtils.lock.read {
        // Looking the account up inside the lock means a removed account yields null, and the
        // elvis below returns null for the whole load.
        AccountUtils.findAccount(accountRecord)?.let {
            AccountUtils.queryEvents(it, beginEpochMillis, endEpochMillis)
        }
    } ?: return null   // the calendar account was removed meanwhile

    // Query line 2: Load calendars (after events; empty calendars removed via set ops)
    val calendars = AccountUtils.lock.read {
        // This is a second, separate lock section, so the account can disappear between the two
        // reads. The calendars can also reflect a later moment than the events. Pruning below
        // matches only on calendar ids.
        AccountUtils.findAccount(accountRecord)?.let { AccountUtils.queryCalendars(it) }
    } ?: return null

    // Expand events to multi-day EventListItems
    val events: MutableList<EventListItem> = ArrayList()
    // All-day events branch on start and end date, and timed events on the from and to timestamps.
    for (event in calendarEvents) {
        if (event.isAllDay) {
            // When the start and end dates are equal, the event makes exactly one item. A birthday
            // category makes it BIRTHDAY instead of ALL_DAY.
            if (event.startDate == event.endDate) {
                // Birthday or Single day all-day event (startDate == endDate)
                val eventType = if (event.categoryId == dayCategoryBirthday) EventListItemType.BIRTHDAY
                else EventListItemType.ALL_DAY
                events.add(
                    EventListItem(
                        calendarIds = event.calendarIds,
                        eventListItemType = eventType,
                        eventId = event.eventId,
                        categoryId = event.categoryId,
                        eventName = event.subject,
                        groupDay = CachedDateFormatter.startOfDayMillis(event.startDate),
                        eventDateFromTimestamp = event.from,
                        eventDateToTimestamp = event.to,
                        eventLocation = event.location,
                        url = event.getService(account),
                        timeUndetermined = false,
                    )
                )
            } else {
                // Cross day all-day event (startDate != endDate)
                val crossDays = CachedDateFormatter.allDayCrossDays(event.startDate, event.endDate)
                // The counter is the full number of days in the span, even when the loop breaks
                // early. For a 4-day event whose last two days lie past endEpochMillis, only items
                // labelled 1 of 4 and 2 of 4 are added.
                val dayOrdinal = crossDays.size
                for ((index, crossDay) in crossDays.withIndex()) {
                    // Stop at days past the queried range
                    if (crossDay > endEpochMillis) break
                    // The 1-based position fills both the label and currentCrossDay.
                    val day = index + 1
                    events.add(
                        EventListItem(
                            calendarIds = event.calendarIds,
                            eventListItemType = EventListItemType.ALL_DAY,
                            eventId = event.eventId,
                            categoryId = event.categoryId,
                            eventName = SyncManagerBase.appContext.getString(
                                R.string.calendar_multi_day_marker,
                                event.subject, day, dayOrdinal,
                            ),
                            groupDay = crossDay,
                            eventDateFromTimestamp = event.from,
                            eventDateToTimestamp = event.to,
                            eventLocation = event.location,
                            url = event.getService(account),
                            currentCrossDay = day,
                            crossDayCounter = dayOrdinal,
                            timeUndetermined = false,
                        )
                    )
                }
            }
        } else { // Timed events
            // Any from and to that isSameDay does not place on one day are split per day. The same
            // holds when to is missing, as the variable name suggests.
            val is_cross_day_or_no_end: Boolean = !CachedDateFormatter.isSameDay(event.from, event.to)
            if (is_cross_day_or_no_end) {
                // Each start from crossDayStarts becomes a CROSS_DAY item with the same
                // day-of-total labelling and the same early stop as the all-day branch.
                val crossDays = CachedDateFormatter.crossDayStarts(event.from, event.to)
                val dayOrdinal = crossDays.size
                for ((index, crossDay) in crossDays.withIndex()) {
                    // Stop at days past the queried range
                    if (crossDay > endEpochMillis) break
                    val day = index + 1
                    events.add(
                        EventListItem(
                            calendarIds = event.calendarIds,
                            eventListItemType = EventListItemType.CROSS_DAY,
                            eventId = event.eventId,
                            categoryId = event.categoryId,
                            eventName = SyncManagerBase.appContext.getString(
                                R.string.calendar_multi_day_marker,
                                event.subject, day, dayOrdinal,
                            ),
                            groupDay = crossDay,
                            eventDateFromTimestamp = event.from,
                            eventDateToTimestamp = event.to,
                            eventLocation = event.location,
                            url = event.getService(account),
                            currentCrossDay = day,
                            crossDayCounter = dayOrdinal,
                            timeUndetermined = false,
                        )
                    )
                }
            } else {
                // Only this branch passes the event's timeUndetermined through. Every split or
                // all-day item sets it to false.
                events.add(
                    EventListItem(
                        calendarIds = event.calendarIds,
                        eventListItemType = EventListItemType.SINGLE_DAY,
                        eventId = event.eventId,
                        categoryId = event.categoryId,
                        eventName = event.subject,
                        groupDay = CachedDateFormatter.startOfDayMillis(event.from),
                        eventDateFromTimestamp = event.from,
                        eventDateToTimestamp = event.to,
                        eventLocation = event.location,
                        url = event.getService(account),
                        timeUndetermined = event.timeUndetermined,
                    )
                )
            }
        }
    }

    // Today is computed with the same formatter that builds groupDay, so the equality check below
    // compares like with like.
    val currentCrossDay = CachedDateFormatter.startOfDayMillis(System.currentTimeMillis())
    val hasToday = events.any { it.groupDay == currentCrossDay }
    // If no item is grouped on today, an EMPTY_TODAY item with empty strings is added, so the list
    // always contains an entry for today.
    if (!hasToday) {
        events.add(
            EventListItem(
                eventListItemType = EventListItemType.EMPTY_TODAY,
                eventId = "",
                categoryId = "",
                eventName = "",
                groupDay = currentCrossDay,
                eventDateFromTimestamp = currentCrossDay,
                eventDateToTimestamp = currentCrossDay,
                eventLocation = "",
                timeUndetermined = false,
            )
        )
    }

    // sortBy is stable, so items with equal sortTimestamp keep their insertion order, which is the
    // query order and then the day order within an event.
    if (events.size > 1) {
        events.sortBy { it.sortTimestamp }
    }

    // Normalize unknown category IDs to "OTHER"
    for (item in events) {
        // The placeholder is skipped and keeps its empty categoryId. Every other item whose
        // category is not in eventTypes becomes OTHER, so the chips hold only known categories,
        // OTHER, and possibly the placeholder's empty id.
        if (item.eventListItemType != EventListItemType.EMPTY_TODAY && item.categoryId !in dayCategories) {
            item.categoryId = "OTHER"
        }
    }

    // Prune calendars not referenced by any displayed event
    val displayedCalendarIds = HashSet<Long>()
    // The ids are gathered from every item after splitting, so an event seen only on days past the
    // cut-off contributes nothing.
    for (item in events) {
        displayedCalendarIds.addAll(item.calendarIds)
    }

    // Keys absent from the collected ids are dropped. A calendar with no item inside the window
    // therefore does not appear in availableCalendars.
    val filteredCalendars = calendars.filterKeys { it in displayedCalendarIds }
    // Distinct categories of the items, in list order
    val chips = events
        .mapNotNull { it.categoryId }
        .toSet()

    // Kotlin's toSet keeps iteration order, so the sorted order survives. Items that compare equal
    // are collapsed into one.
    return EventListRetrieveData(
        availableCalendars = filteredCalendars,
        events = events.toSet(),
        usedCategoryIds = chips,
    )
}
