package com.sap.sports.teamone.v2.ui.compose.eventList.model

/**
 * Sets permissionsGranted straight from the current permission check, so it must run again after
 * any grant or revoke.
 */
internal suspend fun HealthConnectModel.refreshPermissionsGranted() {
    permissionsGranted.value = hasPermissions()
}
