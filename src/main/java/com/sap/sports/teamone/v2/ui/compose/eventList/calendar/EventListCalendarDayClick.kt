/*
 * Wraps a no-argument callback in a function object that forwards each call unchanged.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

private class EventListCalendarDayClick(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
