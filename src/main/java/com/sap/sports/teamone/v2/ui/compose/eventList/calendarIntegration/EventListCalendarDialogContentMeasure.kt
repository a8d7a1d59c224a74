/*
 * Function object that, when invoked with an O_2, calls measurer.e with that argument plus the
 * captured measurables list and placeableMap, and returns nothing itself.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.ui.layout.O_2
import androidx.constraintlayout.compose.j_2

class EventListCalendarDialogContentMeasure(
    private val measurer: j_2,
    private val measurables: List<*>,
    private val placeableMap: Map<*, *>
) : (O_2) -> Unit {
    override fun invoke(p1: O_2) {
        measurer.e(p1, measurables, placeableMap)
    }
}
