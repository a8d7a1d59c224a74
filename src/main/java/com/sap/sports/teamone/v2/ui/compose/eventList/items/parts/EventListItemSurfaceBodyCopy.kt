/*
 * Draws the given composable content inside a Box that takes the passed modifier and adds nothing
 * else.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun EventListItemSurfaceBodyCopy(
    modifier: Modifier,
    eventContent: @Composable (() -> Unit),
) =
    Box(
        modifier = modifier,
    ) {
        // With no contentAlignment given, Box places this content at its top start.
        eventContent()
    }
