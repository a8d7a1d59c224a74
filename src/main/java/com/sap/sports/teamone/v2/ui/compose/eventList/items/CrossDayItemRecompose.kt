/*
 * Passes every cross-day argument unchanged to `EventListItemCrossDay` and adds no state or logic.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * All arguments are passed by name, so this parameter order need not match the callee's. Any
 * changed value reaches `EventListItemCrossDay` on the next recomposition.
 */
@Composable
internal fun CrossDayItemRecompose(
    modifier: Modifier,
    formattedDateDisplay: String?,
    eventStart: Long,
    eventEnd: Long,
    eventName: String?,
    currentDay: Int,
    dayCounter: Int,
    eventLocation: String?,
    calendarNames: List<String>,
    badgeColorResource: Int?,
    isAllDay: Boolean,
    onClick: (() -> Unit)?,
    formatTime: (Long) -> String
) {
    // Recompose
    EventListItemCrossDay(
        modifier = modifier,
        formattedDateDisplay = formattedDateDisplay,
        eventStart = eventStart,
        eventEnd = eventEnd,
        eventName = eventName,
        currentDay = currentDay,
        dayCounter = dayCounter,
        eventLocation = eventLocation,
        calendarNames = calendarNames,
        badgeColorResource = badgeColorResource,
        isAllDay = isAllDay ,
        onClick = onClick,
        formatTime = formatTime
    )
}
