/*
 * Flips the shared expanded state on each call: true becomes false and false becomes true.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState

/**
 * Action that toggles [expanded].
 */
class ContentSubCardToggleAction(private val expanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() = toggle()

    private fun toggle() {
        expanded.value = !expanded.value
    }
}
