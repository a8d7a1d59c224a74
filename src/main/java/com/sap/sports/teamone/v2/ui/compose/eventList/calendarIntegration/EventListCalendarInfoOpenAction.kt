/*
 * Wraps the openCalendar function in a zero-argument callback object that runs it on each invoke.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import kotlin.jvm.internal.Lambda

internal class EventListCalendarInfoOpenAction(private val openCalendar: () -> Unit) : Lambda<Unit>(0), () -> Unit {
    override operator fun invoke() {
        openCalendar()
    }
}
