package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2

/**
 * Opens the delete confirmation by setting the shared flag; repeated calls leave it true.
 */
internal class ShowDeleteWarningAction(
    private val showDeleteWarning: Y_2
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = true
    }
}
