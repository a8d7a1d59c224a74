/*
 * Calls HealthConnectNotSupportedMessage again with the stored changed flags, given bit 0.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

private class HealthConnectNotSupportedMessageRecompose(
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The changedFlags argument is unused.
     */
    override fun invoke(
        composer: Composer,
        changedFlags: Int,
    ) {
        HealthConnectComposables.HealthConnectNotSupportedMessage(composer, c_2.W(changed or 1))
    }
}
