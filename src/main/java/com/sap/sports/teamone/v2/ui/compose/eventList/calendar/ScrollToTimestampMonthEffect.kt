/*
 * Scrolls the list to the time range of the month on the pager's current page. This is skipped on
 * the first run and also while a scroll to today is pending.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import app.eventlist.data.EventListMonthData

private suspend fun scrollToTimestampMonthEffect(
    scrollToTodayPage: Boolean,
    scrollListToTimestampMonth: (Long, Long) -> Unit,
    months: List<EventListMonthData>,
    pagerState: PagerState,
    setScrollToToday: (Boolean) -> Unit,
    isFirstPage: MutableState<Boolean>
) {
    // The first run only clears isFirstPage, so the initial page does not scroll the list. The
    // flag must persist between runs for this to happen only once.
    if (isFirstPage.value) {
        isFirstPage.value = false
    } else {
        // currentPage indexes months, so it must be within the list. When scrollToTodayPage is
        // true, this run resets it through setScrollToToday and does not scroll the list.
        if (!scrollToTodayPage) {
            scrollListToTimestampMonth(
                months[pagerState.currentPage].minTimestamp,
                months[pagerState.currentPage].maxTimestamp
            )
        } else
            setScrollToToday(false)
    }
}
