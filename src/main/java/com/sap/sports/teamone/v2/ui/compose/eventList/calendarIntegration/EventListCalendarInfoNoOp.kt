/*
 * Shared zero-argument callback whose invoke does nothing.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import kotlin.jvm.internal.Lambda

internal object EventListCalendarInfoNoOp : Lambda<Unit>(0), () -> Unit {
    override operator fun invoke() {
    }
}
