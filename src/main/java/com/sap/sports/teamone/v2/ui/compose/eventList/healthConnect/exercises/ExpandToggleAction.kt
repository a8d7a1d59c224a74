/*
 * Action that flips the shared expanded flag, so true becomes false and false becomes true, then
 * calls adjustSessionList, which always sees the flipped value.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class ExpandToggleAction(
    private val adjustSessionList: Function0<Unit>,
    private val isExpandedState: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        isExpandedState.value = !isExpandedState.value
        adjustSessionList.invoke()
    }
}
