/*
 * Holds the arguments of an EventListCalendarDialog call and repeats that call when invoked,
 * passing the given composer through and ignoring the int p2.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2

internal class EventListCalendarDialog2(
    private val showCalendarDialog: Boolean,
    private val openCalendar: () -> Unit,
    private val onDismiss: () -> Unit,
    private val changed: Int,
    private val default: Int
) : (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        // changed gets its lowest bit set before c_2.W, so 6 becomes 7 and 7 stays 7; default is
        // forwarded unchanged.
        EventListCalendarDialog(
            showCalendarDialog = showCalendarDialog,
            openCalendar = openCalendar,
            onDismiss = onDismiss,
            composer = p1,
            changed = androidx.compose.runtime.c_2.W(changed or 0x1),
            default = default
        )

    }
}
