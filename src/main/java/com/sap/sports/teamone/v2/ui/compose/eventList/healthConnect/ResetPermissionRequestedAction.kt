/*
 * Clears the model's permissionRequested flag, the same write the dialog's close button makes.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel

internal class ResetPermissionRequestedAction(private val viewModel: HealthConnectModel) : () -> Unit {
    override fun invoke() {
        viewModel.permissionRequested.value = false
    }
}
