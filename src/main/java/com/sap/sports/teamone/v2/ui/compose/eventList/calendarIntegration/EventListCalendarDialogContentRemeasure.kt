/*
 * Callback that flips the Boolean in remeasureRequesterState and sets constraintSet.g to true;
 * EventListCalendarDialogContent1 builds it once and hands it to the layout.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.Y_2
import androidx.constraintlayout.compose.h

class EventListCalendarDialogContentRemeasure(
    private val remeasureRequesterState: Y_2,
    private val constraintSet: h
) : () -> Unit {
    override fun invoke() {
        // The Boolean cast throws if the state holds anything else; starting from false, the first
        // call stores true.
        remeasureRequesterState.setValue(!(remeasureRequesterState.getValue() as Boolean))
        constraintSet.g = true
    }
}
