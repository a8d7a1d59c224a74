/*
 * Places the multi-day badge and details inside an `EventListItemRow`, forwarding each argument
 * unchanged to `CrossDayBadgeContent`.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListItemRow

/**
 * Row holding the content of a multi-day event.
 */
@Composable
internal fun CrossDayRowContent(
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
    // The row gets a plain `Modifier` rather than one from the caller, so any sizing or padding
    // must come from `EventListItemRow` itself.
    EventListItemRow(Modifier) {
        // Emits the badge first and the details second as the row's children, so they appear in
        // that order.
        CrossDayBadgeContent(
            currentDay = currentDay,
            dayCounter = dayCounter,
            isAllDay = isAllDay,
            badgeColorResource = badgeColorResource,
            formatTime = formatTime,
            eventStart = eventStart,
            eventEnd = eventEnd,
            formattedDateDisplay = formattedDateDisplay,
            eventName = eventName,
            eventLocation = eventLocation,
            calendarNames = calendarNames,
            onClick = onClick
        )
    }
}
