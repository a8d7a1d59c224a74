/*
 * Handles the result of a launched activity by checking calendar permission again and reporting
 * GRANTED or DENIED through updateAuthorizationState.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.DayClickListener
import app.calendar.AccountUtils
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda
import launcher.LaunchResult

internal class EventListNoCalendarPermissionResult(
    private val updateAuthorizationState: DayClickListener<EventListPermissionState, Unit>,
) : Lambda<Unit>(1), DayClickListener<LaunchResult, Unit> {
    override fun invoke(result: LaunchResult) {
        // The LaunchResult content is not read; only the live permission check decides the
        // reported state.
        when (AccountUtils.hasCalendarPermission()) {
            true -> updateAuthorizationState(EventListPermissionState.GRANTED)
            false -> updateAuthorizationState(EventListPermissionState.DENIED)
        }
    }
}
