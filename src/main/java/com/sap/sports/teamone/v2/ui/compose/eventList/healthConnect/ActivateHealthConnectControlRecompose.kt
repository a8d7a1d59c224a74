/*
 * Calls ActivateHealthConnectControl again with the active flag and onClick it was built with. The
 * changed flags are passed on with bit 0 set.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

private class ActivateHealthConnectControlRecompose(
    private val active: Boolean,
    private val onClick: () -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The changedFlags argument is unused; only the captured values decide the call.
     */
    override fun invoke(
        composer: Composer,
        changedFlags: Int,
    ) {
        HealthConnectComposables.ActivateHealthConnectControl(
            active,
            onClick,
            composer,
            c_2.W(changed or 1),
        )
    }
}
