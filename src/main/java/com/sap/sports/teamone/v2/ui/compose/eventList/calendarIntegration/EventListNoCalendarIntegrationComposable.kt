/*
 * Holds the arguments of one EventListNoCalendarIntegration call and repeats that call with a
 * composer supplied later. The arguments are the permission state, the info flag, the launcher and
 * the two callbacks.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.ComposableFunction2
import functions.DayClickListener
import functions.UnitAction
import androidx.compose.runtime.i_2
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda
import launcher.ActivityLauncher

internal class EventListNoCalendarIntegrationComposable(
    private val permissionState: EventListPermissionState,
    private val showNoPermissionInfo: Boolean,
    private val permissionCheckLauncher: ActivityLauncher,
    private val setPermissionState: DayClickListener<EventListPermissionState, Unit>,
    private val activateCalendarIntegration: UnitAction<Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Lambda<Unit>(2), ComposableFunction2<i_2, Int, Unit> {
    /**
     * The changed argument is not used. changedFlags with bit 0 set is passed through c_2.W, so 0
     * becomes 1, while defaultFlags is passed unchanged.
     */
    override fun invoke(composer: i_2, changed: Int) {
        EventListNoCalendarIntegration(
            permissionState,
            showNoPermissionInfo,
            permissionCheckLauncher,
            setPermissionState,
            activateCalendarIntegration,
            composer,
            androidx.compose.runtime.c_2.W(changedFlags or 1),
            defaultFlags,
        )
    }
}
