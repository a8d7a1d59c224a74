/*
 * Wraps the all-day row body in EventListItemContainer. invoke builds an
 * EventItemAllDayInnerLambda from its own fields and calls it inside the container's content
 * lambda.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable

import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListItemContainer

internal class EventItemAllDayLambda(
    private val eventName: String,
    private val eventLocation: String,
    private val formattedDateDisplay: String,
    private val calendarNames: List<String>,
    private val onClick: (() -> Unit)?,
    private val isBirthday: Boolean,
    private val badgeColorResource: Int?,
) {

    @Composable
    operator fun invoke() {
        EventListItemContainer {
            // The arguments are positional, so they must follow the inner class's constructor
            // order exactly.
            EventItemAllDayInnerLambda(
                eventName,
                eventLocation,
                formattedDateDisplay,
                calendarNames,
                onClick,
                isBirthday,
                badgeColorResource
            )()
        }
    }

}
