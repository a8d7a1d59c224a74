package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2

/**
 * Closes the warning and the dialog before running the delete callback, in that order.
 */
internal class DeleteConfirmAction(
    private val onDismiss: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val showDeleteWarning: Y_2
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = false
        onDismiss.invoke()
        onDeleteClick.invoke()
    }
}
