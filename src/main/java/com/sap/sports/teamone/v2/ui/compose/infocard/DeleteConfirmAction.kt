/*
 * Confirms a deletion: sets showDeleteWarning to false, then calls onDismiss, then onDeleteClick,
 * in that fixed order, once each.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState

internal class DeleteConfirmAction(
    private val onDismiss: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val showDeleteWarning: MutableState<Boolean>
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = false
        onDismiss.invoke()
        onDeleteClick.invoke()
    }
}
