/*
 * Lays out a column with page indicators above a horizontal pager that shows one month per page.
 * Both parts receive the same PagerState, so the indicators and the pages follow one current page.
 * Day clicks from any page go to the single onDayClick callback, and every page receives the same
 * set of selected day timestamps.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.a_2
import androidx.compose.ui.unit.dp
import app.eventlist.data.EventListMonthData

private class EventListCalendarPagerContent(
    private val pagerState: PagerState,
    private val months: List<EventListMonthData>,
    private val selectedGroupDayTimestamps: Set<Long>,
    private val onDayClick: (Long) -> Unit
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = g_2.c,
            horizontalAlignment = a_2.B
        ) {
            // page indicators
            EventListCalendarPageIndicators(
                pagerState = pagerState,
                pageCount = months.size
            )

            // pages (one month per page)
            HorizontalPager(
                state = pagerState,
                modifier = W.l(Modifier.padding(top = 8.dp)).then(W.a),
                verticalAlignment = a_2.y,
                key = { idx: Int ->
                    months[idx].pageName
                },
                pageContent = { page: Int ->
                    EventListCalendarPage(
                        monthData = months[page],
                        selectedDayTimestamps = selectedGroupDayTimestamps,
                        onDayClick = onDayClick
                    )
                }
            )
        }
    }
}
