/*
 * Each call returns the current size of the captured month list, which is zero when the list is
 * empty.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import app.eventlist.data.EventListMonthData

private class EventListCalendarPageCount(
    private val months: List<EventListMonthData>
) : () -> Int {
    override fun invoke(): Int {
        return months.size
    }
}
