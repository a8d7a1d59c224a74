/*
 * Holds a HealthConnectModel and a changed value, and on each invoke recomposes
 * HealthConnectIntegrationDialog with them.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import N5.ComposableFunction2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel

// Recomposes HealthConnectIntegrationDialog with the captured arguments.
internal class HealthConnectIntegrationDialogUpdate(private val viewModel: HealthConnectModel, private val changed: Int) : ComposableFunction2<i_2, Int> {
    override fun invoke(composer: i_2?, changedFlags: Int) {
        // changedFlags is unused; the stored value is OR-ed with 1, so 0 becomes 1 and 6 becomes
        // 7.
        HealthConnectIntegrationDialog(viewModel, composer, c_2.W(changed or 1))
    }
}
