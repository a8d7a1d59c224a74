/*
 * Passes every single-day argument unchanged to `EventListItemSingleDay`.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * `trainingUpload` is non-null here, unlike the nullable parameter of the row and badge
 * composables. Callers of this entry point must therefore always supply an upload action.
 */
@Composable
internal fun SingleDayItemRecompose(
    modifier: Modifier,
    formattedDateDisplay: String?,
    eventTimeFrom: String?,
    eventName: String?,
    eventLocation: String?,
    undeterminedTime: Boolean,
    calendarNames: List<String>,
    badgeColorResource: Int?,
    onClick: (() -> Unit)?,
    trainingUpload: () -> Unit,
    isUploaded: Boolean
) {
    // Recompose
    EventListItemSingleDay(modifier = modifier,
        formattedDateDisplay = formattedDateDisplay,
        eventTimeFrom = eventTimeFrom,
        eventName = eventName,
        eventLocation = eventLocation,
        undeterminedTime = undeterminedTime,
        calendarNames = calendarNames,
        badgeColorResource = badgeColorResource,
        onClick = onClick,
        trainingUpload = trainingUpload,
        isUploaded = isUploaded
    )
}
