/*
 * Wraps setCalendarDrawable as a no-argument action that always passes false.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

internal class EventListStartScreenSetCalendarDrawableAction(private var setCalendarDrawable: (Boolean) -> Unit) : () -> Unit {

    override fun invoke() {
        this.setCalendarDrawable.invoke(false)
    }
}
