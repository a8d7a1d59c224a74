/*
 * Shows up to six create actions as a column of menu items that animates in and out with
 * isExpanded. Each item's icon name is taken from the last path segment of the action's icon url,
 * or is empty when there is no url. Tapping an item passes that action's path to onActionClick.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.v2.actions.EventListAction
import app.util.Logger

@Composable
fun CreateItemMenu(
    modifier: Modifier = Modifier,
    actions: List<EventListAction>,
    isExpanded: Boolean,
    onActionClick: (String) -> Unit,
) {
    AnimatedVisibility(
        visible = isExpanded,
        modifier = modifier,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.End,
        ) {
            if (actions.size > 5) {
                Logger.i(
                    ColumnScope::class.java,
                    "There are ${actions.size} event list actions. Only 6 will be displayed."
                )
            }
            // Actions past the sixth are left out, so the list's order decides which ones appear.
            actions.take(6).forEach { action ->
                CreateItemMenuItem(
                    actionTitle = action.text,
                    // file name after the last '/', or the whole url if there is none
                    symbolName = action.iconUrl?.let { url ->
                        val start = url.lastIndexOf('/') + 1
                        // start is 0 when the url has no '/', and equals the length when the url
                        // ends in '/'; both keep the whole url, so "icons/plus" gives "plus" but
                        // "icons/" stays as it is.
                        if (start > 0 && start < url.length) url.substring(start) else url
                    } ?: "",
                    openIntent = { onActionClick(action.path) }
                )
            }
        }
    }
}
