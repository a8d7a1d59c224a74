package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Only hands the modifier to `EventListItemEmptyToday`.
 */
@Composable
internal fun EmptyTodayRecompose(modifier: Modifier) {
    // Recompose
    EventListItemEmptyToday(modifier = modifier)
}
