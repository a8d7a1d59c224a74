package com.sap.sports.teamone.v2.ui.compose.eventList.model

import app.eventlist.EventListLookup
import app.format.CachedDateFormatter
import kotlinx.coroutines.delay

/**
 * Scrolls the event list to the entry for the current date.
 *
 * Nothing happens if the grouped events are not loaded or today is not found.
 *
 * @param initialDelay If true, waits 50 ms before scrolling.
 */
internal suspend fun EventListModel.scrollToTodayAsync(initialDelay: Boolean) {
    // Find the list index of today's date.
    val currentCrossDay = CachedDateFormatter.startOfDayMillis(System.currentTimeMillis())
    // Yields -1 when no groups are loaded; indexOfDay may also return a negative value when today
    // is absent.
    val index = groupedEvents.value?.let { groups ->
        EventListLookup.indexOfDay(currentCrossDay, groups)
    } ?: -1

    if (index > -1) {
        // Suspend briefly if requested before scrolling.
        if (initialDelay) delay(50)
        // A null list state skips the scroll without error.
        lazyListState?.animateScrollToItem(index)
    }
}
