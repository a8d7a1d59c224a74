/*
 * Decides what activating calendar sync does. Without calendar permission it sets the permission
 * state to REQUEST; otherwise it runs activateCalendarIntegration.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.DayClickListener
import functions.UnitAction
import app.calendar.AccountUtils
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda

internal class EventListNoCalendarIntegrationActivateAction(
    private val setPermissionState: DayClickListener<EventListPermissionState, Unit>,
    private val activateCalendarIntegration: UnitAction<Unit>,
) : Lambda<Unit>(0), UnitAction<Unit> {
    override operator fun invoke() {
        // The permission check runs on every invoke, so a permission granted after construction
        // leads straight to activation.
        if (!AccountUtils.hasCalendarPermission()) {
            setPermissionState(EventListPermissionState.REQUEST)
        } else {
            activateCalendarIntegration()
        }
    }
}
