/*
 * Function object whose invoke takes no arguments and does nothing.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

internal object EventListCalendarDialog1 : () -> Unit {
    override fun invoke() {

    }
}
