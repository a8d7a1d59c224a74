/*
 * Holds the arguments of one week-row call so the Compose runtime can run that call again when the
 * row recomposes.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.eventlist.data.CalendarDay

/** Recomposition callback that re-invokes [EventListCalendarWeekRow] with the captured arguments. */
internal class EventListCalendarWeekRowContent(
    private val todayTimestampRounded: Long,
    private val weekDays: List<CalendarDay>,
    private val relevantDays: Set<Long>,
    private val onDayClick: (Long) -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(param1: Composer, param2: Int) {
        // The captured changed flags get their lowest bit set before updateChangedFlags, and
        // Compose reads that bit as a forced recomposition.
        EventListCalendarWeekRow(
            todayTimestampRounded,
            weekDays,
            relevantDays,
            onDayClick,
            param1,
            updateChangedFlags(changed or 1)
        )
    }
}
