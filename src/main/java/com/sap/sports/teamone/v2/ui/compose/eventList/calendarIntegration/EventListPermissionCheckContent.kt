/*
 * Wraps EventListPermissionCheck as a lambda taking a composer and flags. It forwards the stored
 * permission state, its setter, the launcher and the activation callback.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2
import androidx.compose.runtime.c_2
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import d.d_2

internal class EventListPermissionCheckContent(
    private val authorizationState: EventListPermissionState,
    private val setPermissionState: (EventListPermissionState) -> Unit,
    private val permissionCheckLauncher: d_2,
    private val activateCalendarIntegration: () -> Unit,
    private val `$changed`: Int,
) : (i_2, Int) -> Unit {
    /**
     * The changed parameter is ignored; the captured $changed, ORed with 1, goes through c_2.W
     * instead.
     */
    override fun invoke(composer: i_2, changed: Int) {
        EventListPermissionCheck(
            authorizationState,
            setPermissionState,
            permissionCheckLauncher,
            activateCalendarIntegration,
            composer,
            c_2.W(`$changed` or 1)
        )
    }
}
