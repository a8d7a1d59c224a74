/*
 * Chooses the create button's icon from an expanded flag, cross-fading between a close icon and
 * the create-event icon; CreateItemFab passes false when there is a single action and the menu
 * state otherwise.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.animation.Crossfade
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun CreateItemFabIcon(
    isExpanded: Boolean,
) {
    Crossfade(
        targetState = isExpanded,
        label = "Create FAB icon"
    ) {
        // it is the state being drawn, so both branches can be on screen together while the fade
        // runs.
        if (it) {
            Icon(
                imageVector = Icons.Filled.Close,
                modifier = Modifier.testId("Create FAB Collapse"),
                contentDescription = "Create event, Collapse",
            )
        } else {
            Icon(
                imageVector = IconFactory.getValue(IconNames.CreateEvent),
                modifier = Modifier.testId("Create FAB"),
                contentDescription = "Create event, Expand",
            )
        }
    }
}
