/*
 * Re-runs EventListItemAllDay with stored arguments, so the captured values can be replayed on
 * recomposition.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable

/**
 * The constructor order differs from the other all-day classes (isBirthday comes third), so
 * callers must match this order.
 */
internal class EventItemAllDayRecomposeLambda(
    private val eventName: String,
    private val eventLocation: String,
    private val formattedDateDisplay: String,
    private val isBirthday: Boolean,
    private val calendarNames: List<String>,
    private val badgeColorResource: Int?,
    private val onClick: (() -> Unit)?
) {

    @Composable
    operator fun invoke() {
        // Named arguments keep the mapping correct despite the different field order.
        EventListItemAllDay(
            eventName = eventName,
            eventLocation = eventLocation,
            formattedDateDisplay = formattedDateDisplay,
            isBirthday = isBirthday,
            calendarNames = calendarNames,
            badgeColorResource = badgeColorResource,
            onClick = onClick
        )
    }

}
