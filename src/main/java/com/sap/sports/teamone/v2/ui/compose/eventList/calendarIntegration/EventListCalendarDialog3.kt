/*
 * Invoked with a composer and an int, it calls a_2.a from the accompanist appcompattheme package
 * with a content lambda built by b_2.b, which wraps an EventListCalendarDialog3Inner holding the
 * same two callbacks.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2

internal class EventListCalendarDialog3(
    private val onDismiss: () -> Unit,
    private val openCalendar: () -> Unit
) :
    (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        // The body runs unless p2 masked with 0xb equals 2 while x() returns true; for p2 = 3 the
        // mask gives 3, so the body runs.
        if ((p2 and 0xb) != 2 || !(p1 as m_2).x()) {
            com.google.accompanist.appcompattheme.a_2.a(
                null,
                false,
                false,
                null,
                androidx.compose.runtime.internal.b_2.b(
                    32696245,
                    EventListCalendarDialog3Inner(
                        onDismiss = onDismiss,
                        openCalendar = openCalendar
                    ),
                    p1
                ),
                p1,
                0x6000,
                0xf
            )
        } else {
            p1.L()
        }
    }
}
