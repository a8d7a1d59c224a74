/*
 * Draws the left badge and the right details for one day of a multi-day event. The `when` picks
 * one of three `EventListTimeBadge` forms from `currentDay`, `dayCounter` and `isAllDay`: an icon,
 * the start time or an "ends" end time. `EventListDetails` then always follows with the same date,
 * name, location and calendar names.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListDetails
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListTimeBadge

/**
 * Provide text content for multi-day events.
 */
@Composable
internal fun CrossDayBadgeContent(
    currentDay: Int,
    dayCounter: Int,
    isAllDay: Boolean,
    badgeColorResource: Int?,
    formatTime: (Long) -> String,
    eventStart: Long,
    eventEnd: Long,
    formattedDateDisplay: String?,
    eventName: String?,
    eventLocation: String?,
    calendarNames: List<String>,
    onClick: (() -> Unit)?,
) {
    // Branch order matters: the all-day test comes first, so an all-day event shows the icon even
    // on day 1. With `dayCounter` 3, day 1 gives the start time, day 2 the icon and day 3 the end
    // time, since `2..<3` holds only 2.
    when {
        (currentDay in 2..<dayCounter) || isAllDay -> {
            EventListTimeBadge(
                // Middle day or all-day event: display an icon instead of a time.
                modifier = Modifier.fillMaxWidth(),
                uploadIconResId = R.drawable.img_fifarank_medium_outer,
                badgeColorResource = badgeColorResource
            )
        }

        // Reached only for events that are not all-day. When `dayCounter` is 1 or 2, the middle
        // range is empty, so every day is either this branch or the else branch.
        currentDay == 1 -> {
            EventListTimeBadge(
                // First day: display the event's start time.
                modifier = Modifier.fillMaxWidth(),
                timeDisplay = formatTime(eventStart),
                badgeColorResource = badgeColorResource
            )
        }

        else -> {
            // Any `currentDay` other than 1 and outside `2..<dayCounter` ends here, including
            // `currentDay == dayCounter`. The formatted end time is inserted into the
            // `event_item_ends` string.
            EventListTimeBadge(
                // Last day: display the event's end time.
                modifier = Modifier.fillMaxWidth(),
                timeDisplay = stringResource(
                    R.string.event_item_ends,
                    formatTime(eventEnd)
                ),
                badgeColorResource = badgeColorResource
            )
        }
    }

    // `isLastItem` comes only from whether `onClick` is non-null, not from the day position.
    EventListDetails(
        modifier = Modifier,
        dateDisplay = formattedDateDisplay,
        eventName = eventName,
        eventLocation = eventLocation,
        calendarNames = calendarNames,
        isLastItem = onClick != null
    )
}
