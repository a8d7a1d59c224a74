/*
 * Re-invokes HealthConnectInstalledMessage with the stored hasPermissions flag and passes the
 * stored changed value with its lowest bit set, so for example 0 becomes 1; changedFlags is
 * ignored.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import N5.ComposableFunction2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2

// Recomposes HealthConnectInstalledMessage with the captured arguments.
internal class HealthConnectInstalledMessageContent(private val hasPermissions: Boolean, private val changed: Int) : ComposableFunction2<i_2, Int> {
    override fun invoke(composer: i_2?, changedFlags: Int) {
        HealthConnectInstalledMessage(hasPermissions, composer, c_2.W(changed or 1))
    }
}
