/*
 * Holds the modifier, the month data, the selected day timestamps, the day-click callback and both
 * flag values from one EventListCalendarPage call. Invoking it repeats that call with the Composer
 * it is given.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.eventlist.data.EventListMonthData

// Runs EventListCalendarPage again with the captured arguments when its scope restarts.
private class EventListCalendarPageRecompose(
    private val modifier: Modifier,
    private val monthData: EventListMonthData,
    private val selectedDayTimestamps: Set<Long>,
    private val onDayClick: (Long) -> Unit,
    private val changed: Int,
    private val defaultFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // The changed flags get their lowest bit set and go through updateChangedFlags, while
        // defaultFlags is passed on exactly as captured.
        EventListCalendarPage(
            modifier = modifier,
            monthData = monthData,
            selectedDayTimestamps = selectedDayTimestamps,
            onDayClick = onDayClick,
            composer = composer,
            changed = updateChangedFlags(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
