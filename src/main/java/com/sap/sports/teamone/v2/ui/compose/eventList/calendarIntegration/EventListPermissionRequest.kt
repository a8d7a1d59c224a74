/*
 * Launches a request for the calendar read and write permissions only when the state is REQUEST;
 * every other state returns without touching the launcher.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import d.d_2

internal suspend fun requestCalendarPermissions(
    authorizationState: EventListPermissionState,
    permissionCheckLauncher: d_2,
) {
    if (authorizationState == EventListPermissionState.REQUEST) {
        permissionCheckLauncher.a(arrayOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"))
    }
}
