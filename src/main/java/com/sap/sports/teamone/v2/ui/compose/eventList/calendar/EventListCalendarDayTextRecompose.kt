/*
 * Captures the day number, the hasEvent flag, the click callback and the change flags from one
 * EventListCalendarDayText call, so it can make that call again with a Composer supplied later.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Runs EventListCalendarDayText again with the captured arguments when its scope restarts.
private class EventListCalendarDayTextRecompose(
    private val dayOfMonth: Int,
    private val hasEvent: Boolean,
    private val onClick: () -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // Only the composer is new on each run; the stored change flags get their lowest bit set
        // and then pass through updateChangedFlags.
        EventListCalendarDayText(
            dayOfMonth = dayOfMonth,
            hasEvent = hasEvent,
            onClick = onClick,
            composer = composer,
            changed = updateChangedFlags(changed or 1)
        )
    }
}
