/*
 * Draws the badge and details for a single-day event. `undeterminedTime` controls both parts: it
 * swaps the time text for an icon and drops the date from the details. The upload callback and
 * uploaded flag go only to `EventListDetails`.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListDetails
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListTimeBadge

/**
 *  single-day event
 */
@Composable
internal fun SingleDayBadgeContent(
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
    // When the time is undetermined, `eventTimeFrom` is ignored entirely.
    if (undeterminedTime) {
        EventListTimeBadge(
            // no time indicated
            modifier = Modifier.fillMaxWidth(),
            uploadIconResId = R.drawable.ic_sort_alldayevent,
            badgeColorResource = badgeColorResource
        )
    } else {
        // `eventTimeFrom` may be null; it is passed to the badge as is.
        EventListTimeBadge(
            modifier = Modifier.fillMaxWidth(),
            timeDisplay = eventTimeFrom,
            badgeColorResource = badgeColorResource
        )
    }

    // `dateDisplay` becomes null when the time is undetermined, so date and time disappear
    // together. `isLastItem` is true whenever `onClick` is non-null.
    EventListDetails(
        modifier = Modifier,
        dateDisplay = if (undeterminedTime) null else formattedDateDisplay,
        eventName = eventName,
        eventLocation = eventLocation,
        calendarNames = calendarNames,
        isLastItem = onClick != null,
        uploadData = trainingUpload,
        isUploaded = isUploaded
    )
}
