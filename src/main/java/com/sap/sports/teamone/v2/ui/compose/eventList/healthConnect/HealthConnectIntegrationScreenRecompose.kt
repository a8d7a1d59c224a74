/*
 * Keeps every argument of HealthConnectIntegrationScreen so the screen can be called again with
 * the same values. invoke passes them through in order, gives the stored changed flags bit 0, and
 * passes defaultFlags unchanged.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.lifecycle.LifecycleOwner
import com.sap.sports.teamone.v2.healthConnect.HealthConnectAvailability

/**
 * The seven screen arguments come first, then the two flag values.
 */
private class HealthConnectIntegrationScreenRecompose(
    private val healthConnectAvailability: HealthConnectAvailability,
    private val onResumeAvailabilityCheck: () -> Unit,
    private val onRequestPermissions: () -> Unit,
    private val integrationActive: Boolean,
    private val hasPermissions: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    private val setIntegrationActive: (Boolean) -> Unit,
    private val changed: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The changedFlags argument is unused; only the values captured at construction decide the
     * call.
     */
    override fun invoke(
        composer: Composer,
        changedFlags: Int,
    ) {
        HealthConnectComposables.HealthConnectIntegrationScreen(
            healthConnectAvailability,
            onResumeAvailabilityCheck,
            onRequestPermissions,
            integrationActive,
            hasPermissions,
            lifecycleOwner,
            setIntegrationActive,
            composer,
            c_2.W(changed or 1),
            defaultFlags,
        )
    }
}
