/*
 * Constraint block for the row reference, linking p1.d to the parent's d with 12.0f and 4, and
 * p1.c to the parent's c with 0.0f and 6.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.constraintlayout.compose.a_2
import composeutil.AnchorLinks
import composeutil.EdgeLinks

internal object EventListCalendarDialogContentConstrain1 : (a_2) -> Unit {
    override fun invoke(p1: a_2) {
        val parent = p1.b
        AnchorLinks.linkTo(p1.d, parent.d, 12.0f, 4)
        EdgeLinks.linkTo(p1.c, parent.c, 0.0f, 6)
    }
}
