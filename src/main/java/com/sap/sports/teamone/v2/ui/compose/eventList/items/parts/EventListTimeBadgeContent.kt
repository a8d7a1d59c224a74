package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Calls EventListTimeBadge again with the same arguments when its scope recomposes.
@Composable
internal fun RecomposeEventListTimeBadge(
    modifier: Modifier,
    timeString: String?,
    @DrawableRes
    drawableResourceId: Int?,
    @ColorRes
    badgeColorResource: Int?
) {
    // Arguments are passed by position, so their order must match the EventListTimeBadge parameter
    // order.
    EventListTimeBadge(modifier, timeString, drawableResourceId, badgeColorResource)
}
