/*
 * Forwards a fixed set of event-list detail arguments to EventListDetails from one composable
 * wrapper that adds no state or logic of its own.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Calls EventListDetails again with the same arguments when its scope recomposes.
@Composable
internal fun RecomposeEventListDetails(
    modifier: Modifier,
    formattedDateDisplay: String,
    eventName: String,
    eventLocation: String?,
    calendarNames: List<String>?,
    isClickable: Boolean,
    trainingUpload: () -> Unit,
    isUploaded: Boolean
) {
    // All eight parameters are passed by name and unchanged, so the nullable eventLocation and
    // calendarNames and the trainingUpload callback reach EventListDetails as given.
    EventListDetails(
        modifier = modifier,
        formattedDateDisplay = formattedDateDisplay,
        eventName = eventName,
        eventLocation = eventLocation,
        calendarNames = calendarNames,
        isClickable = isClickable,
        trainingUpload = trainingUpload,
        isUploaded = isUploaded,
    )
}
