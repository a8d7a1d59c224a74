package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Calls EventListItemRow again with the same arguments when its scope recomposes.
@Composable
internal fun RecomposeEventListItemRow(
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    // Forwards the content lambda as given, so it runs inside EventListItemRow.
    EventListItemRow(
        modifier = modifier,
        content = content,
    )
}
