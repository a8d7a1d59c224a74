package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Calls NavigationIcon again with the same arguments when its scope recomposes.
@Composable
internal fun RecomposeNavigationIcon(
    isClickable: Boolean,
    showIcon: Boolean,
    modifier: Modifier
) {
    // Passes isClickable, showIcon and modifier through unchanged to NavigationIcon.
    NavigationIcon(
        isClickable = isClickable,
        showIcon = showIcon,
        modifier = modifier,
    )
}
