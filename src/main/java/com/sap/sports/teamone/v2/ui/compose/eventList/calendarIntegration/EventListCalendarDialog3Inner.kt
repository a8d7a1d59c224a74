/*
 * Emits EventListCalendarDialogContent with onDismiss, errorBitmap, openCalendar and a null
 * modifier, behind the same p2-and-0xb gate that EventListCalendarDialog3 uses.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2

internal class EventListCalendarDialog3Inner(
    private val onDismiss: () -> Unit,
    private val openCalendar: () -> Unit
) : (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        if ((p2 and 0xb) != 2 || !(p1 as m_2).x()) {
            // The modifier argument is null here, and 0x40 and 0x8 are passed as the two trailing
            // ints.
            EventListCalendarDialogContent(
                onDismiss,
                errorBitmap, openCalendar,
                null,
                p1,
                0x40,
                0x8
            )
        } else {
            p1.L()
        }
    }
}
