package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Hands the modifier and a possibly null header text to `EventListHeaderItem` as they are.
 */
@Composable
internal fun HeaderItemRecompose(headerText: String?, modifier: Modifier) {
    // Recompose
    EventListHeaderItem(modifier = modifier, headerText = headerText)
}
