/*
 * Constraint block for the button reference, linking p1.f and p1.e to the parent's f and e, both
 * with 0.0f and 6.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.constraintlayout.compose.a_2
import composeutil.AnchorLinks
import composeutil.EdgeLinks

internal object EventListCalendarDialogContentConstrain2 : (a_2) -> Unit {
    override fun invoke(p1: a_2) {
        val parent = p1.b
        AnchorLinks.linkTo(p1.f, parent.f, 0.0f, 6)
        EdgeLinks.linkTo(p1.e, parent.e, 0.0f, 6)
    }
}
