package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

/**
 * Forwards to the permission request callback.
 */
private class HealthConnectPermissionRequestAction(
    private val onRequestPermissions: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Takes no arguments and returns nothing from the callback.
        onRequestPermissions()
    }
}
