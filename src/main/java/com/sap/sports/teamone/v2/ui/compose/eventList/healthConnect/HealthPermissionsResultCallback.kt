package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import N5.DayClickListener
import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Re-checks the granted permissions once the permission request has returned.
internal class HealthPermissionsResultCallback(private val coroutineScope: CoroutineScope, private val viewModel: HealthConnectModel) : DayClickListener<Set<String>> {
    /**
     * The set that is passed in is not read; the model is queried again instead, so a permission
     * that was granted earlier also counts.
     */
    override fun invoke(grantedPermissions: Set<String>) {
        coroutineScope.launch {
            val booleanValue = viewModel.permissionsGranted
            // The result is written to permissionsGranted, which the screen reads as
            // openSettingsWhenPermissionDenied.
            booleanValue.value = viewModel.hasPermissions()
        }
    }
}
