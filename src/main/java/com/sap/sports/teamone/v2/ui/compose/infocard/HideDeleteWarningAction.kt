/*
 * Callback that sets the shared showDeleteWarning state to false and does nothing else.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState

internal class HideDeleteWarningAction(
    private val showDeleteWarning: MutableState<Boolean>
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = false
    }
}
