package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Passes the non-null header text and the modifier to `EventListHeaderItemToday` without change.
 */
@Composable
internal fun HeaderTodayRecompose(headerText: String, modifier: Modifier) {
    // Recompose
    EventListHeaderItemToday(modifier = modifier, headerText = headerText)
}
