package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import app.eventlist.data.CalendarDay

/** Click handler for a single day cell; reports the day's value to [onDayClick]. */
internal class DayClickAction(
    private val onDayClick: (Long) -> Unit,
    private val day: CalendarDay
) : () -> Unit {
    /**
     * Only the day's timestamp reaches the callback, so handlers never receive the CalendarDay
     * object itself.
     */
    override fun invoke() {
        onDayClick(day.timestamp)
    }
}
