/*
 * Turns a no-argument click into setIntegrationActive with the flag inverted.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

private class HealthConnectIntegrationToggleAction(
    private val setIntegrationActive: (Boolean) -> Unit,
    private val integrationActive: Boolean,
) : () -> Unit {
    override fun invoke() {
        // This uses the captured flag: an action built with true always sends false.
        setIntegrationActive(!integrationActive)
    }
}
