package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Calls EventListItemSurface again with the same arguments when its scope recomposes.
@Composable
private fun RecomposeEventListItemSurface(
    modifier: Modifier,
    elevation: Dp,
    onClick: () -> Unit,
    eventContent: @Composable (() -> Unit)
) =
    EventListItemSurface(
        modifier = modifier,
        elevation = elevation,
        onClick = onClick,
        content = eventContent,
    )
