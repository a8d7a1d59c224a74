/*
 * When scrollToTodayPage is true, this scrolls the list to today and then compares the month on
 * the pager's page with today's page name. If they match, the flag is cleared. If not, the index
 * of the matching month is passed to pagerState and the flag stays set.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.foundation.pager.PagerState
import app.eventlist.data.EventListMonthData
import app.format.CachedDateFormatter
import app.sync.SyncManagerBase

private suspend fun scrollToTodayEffect(
    scrollToTodayPage: Boolean,
    scrollListToToday: () -> Unit,
    months: List<EventListMonthData>,
    pagerState: PagerState,
    setScrollToToday: (Boolean) -> Unit
) {
    if (scrollToTodayPage) {
        scrollListToToday()
        // Today's name is formatted from the current clock, so it matches only if month pageNames
        // were made with the same formatter.
        val currentPageName: String = CachedDateFormatter.formatDateTimeWithContext(
            timestamp = System.currentTimeMillis(),
            context = SyncManagerBase.appContext
        )
        if (months[pagerState.i()].pageName != currentPageName) {
            val pageToBeOpened = months.indexOfFirst { eventListMonthData ->
                eventListMonthData.pageName == currentPageName
            }
            // indexOfFirst gives -1 when no month matches, for example when today lies outside the
            // loaded months. In that case pagerState is left as it is.
            if (pageToBeOpened > -1)
                pagerState.r(pageToBeOpened)
        } else
            setScrollToToday(false)
    }
}
