package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.h

// toggles the state to request a remeasure and marks the constraints as dirty
class CreateItemControlRemeasureLambda(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: h,
) : Function0<Unit> {
    /**
     * Flipping the boolean always changes the state, so a read of it is invalidated on every call,
     * even when nothing else changed.
     */
    override fun invoke() {
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.g = true
    }
}
