/*
 * Places the single-day badge and details inside an `EventListItemRow`, forwarding each argument
 * unchanged to `SingleDayBadgeContent`.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListItemRow

/**
 *  single-day event
 */
@Composable
internal fun SingleDayRowContent(
    undeterminedTime: Boolean,
    badgeColorResource: Int?,
    eventTimeFrom: String?,
    formattedDateDisplay: String?,
    eventName: String?,
    eventLocation: String?,
    calendarNames: List<String>,
    onClick: (() -> Unit)?,
    trainingUpload: (() -> Unit)?,
    isUploaded: Boolean
) {
    // The row receives a plain `Modifier`, not one from the caller, so row layout comes only from
    // `EventListItemRow`.
    EventListItemRow(Modifier) {
        // A null `trainingUpload` is passed through as null, leaving `EventListDetails` without an
        // upload action.
        SingleDayBadgeContent(
            undeterminedTime = undeterminedTime,
            badgeColorResource = badgeColorResource,
            eventTimeFrom = eventTimeFrom,
            formattedDateDisplay = formattedDateDisplay,
            eventName = eventName,
            eventLocation = eventLocation,
            calendarNames = calendarNames,
            onClick = onClick,
            trainingUpload = trainingUpload,
            isUploaded = isUploaded
        )
    }
}
