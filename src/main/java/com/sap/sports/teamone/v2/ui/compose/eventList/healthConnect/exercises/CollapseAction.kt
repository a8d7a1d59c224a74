/*
 * Zero-argument action that sets the shared expanded flag to false and then calls
 * adjustSessionList, so the callback runs after the flag is already false.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class CollapseAction(
    private val adjustSessionList: Function0<Unit>,
    private val isExpandedState: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        isExpandedState.value = false
        adjustSessionList.invoke()
    }
}
