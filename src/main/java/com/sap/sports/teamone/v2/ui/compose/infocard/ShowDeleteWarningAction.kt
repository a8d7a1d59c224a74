/*
 * Callback that sets the shared showDeleteWarning state to true; it holds no other state.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState

internal class ShowDeleteWarningAction(
    private val showDeleteWarning: MutableState<Boolean>
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = true
    }
}
