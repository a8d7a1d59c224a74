/*
 * Places caller-supplied composable content inside a Box that carries the given modifier, with no
 * other layout logic.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun EventListItemSurfaceBody(
    modifier: Modifier,
    eventContent: @Composable (() -> Unit),
) =
    Box(
        modifier = modifier,
    ) {
        // Being private, this wrapper can be called only from within this file.
        eventContent()
    }
