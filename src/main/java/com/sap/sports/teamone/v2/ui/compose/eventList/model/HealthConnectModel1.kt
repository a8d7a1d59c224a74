package com.sap.sports.teamone.v2.ui.compose.eventList.model

/**
 * Sets the rationale flag straight from the current permission check, so it must run again after
 * any grant or revoke.
 */
internal suspend fun HealthConnectModel.refreshPermissionRationale() {
    showRationale.value = hasPermissions()
}
