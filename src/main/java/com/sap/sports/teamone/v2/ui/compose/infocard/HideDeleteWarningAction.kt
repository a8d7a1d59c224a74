package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2

/**
 * Closes the delete confirmation without deleting anything.
 */
internal class HideDeleteWarningAction(
    private val showDeleteWarning: Y_2
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = false
    }
}
