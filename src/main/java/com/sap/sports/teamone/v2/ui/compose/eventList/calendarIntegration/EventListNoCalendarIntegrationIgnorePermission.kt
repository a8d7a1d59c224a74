/*
 * Shared permission-state listener that discards every state it receives, so passing it makes
 * permission updates have no effect.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.DayClickListener
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda

internal object EventListNoCalendarIntegrationIgnorePermission : Lambda<Unit>(1), DayClickListener<EventListPermissionState, Unit> {
    override operator fun invoke(eventListPermissionState: EventListPermissionState) {
    }
}
