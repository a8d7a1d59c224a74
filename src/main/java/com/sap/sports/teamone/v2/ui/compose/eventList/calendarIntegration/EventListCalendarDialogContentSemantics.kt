/*
 * Semantics block built by EventListCalendarDialogContent1: invoked with a t_2 receiver, it calls
 * l_2.b.a with that receiver and the captured measurer.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.ui.semantics.t_2
import androidx.constraintlayout.compose.j_2
import androidx.constraintlayout.compose.l_2

class EventListCalendarDialogContentSemantics(
    private val measurer: j_2
) :
    (t_2) -> Unit {
    override fun invoke(p1: t_2) {
        val currentMeasurer = measurer
        val property = l_2.a[0]
        l_2.b.a(p1, currentMeasurer)
    }
}
