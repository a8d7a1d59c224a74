/*
 * Draws the body of an all-day event row: a badge whose icon depends on isBirthday, followed by
 * the event details. The class holds the values captured by the caller, and its composable invoke
 * draws both parts in order, so they lay out in whatever parent scope calls it.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListDetails
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListTimeBadge

internal class EventItemAllDayInnerLambda(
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
        // A birthday shows icon_birthday and any other event shows icon_clock; badgeColorResource
        // is passed through as textResource and may be null.
        EventListTimeBadge(
            modifier = Modifier.fillMaxHeight(),
            iconResource = if (isBirthday) R.drawable.icon_birthday else R.drawable.icon_clock,
            textResource = badgeColorResource
        )

        // Only whether onClick is null is passed on, as isClickable; the callback itself is not
        // invoked or attached here.
        EventListDetails(
            title = eventName,
            location = eventLocation,
            date = formattedDateDisplay,
            calendarNames = calendarNames,
            isClickable = onClick != null
        )
    }
}
