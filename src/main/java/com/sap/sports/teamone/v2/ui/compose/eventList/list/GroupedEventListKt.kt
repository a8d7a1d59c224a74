/*
 * Shows grouped event entries in a scrolling column and reports scroll activity to the caller.
 * Each entry of groupedItems becomes one GroupedEventListItem with the shared callbacks and flags.
 * Both effects watch the shared listState: one reacts to a scroll starting, the other reports the
 * first visible index through onItemClick.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GroupedEventList(
    listState: LazyListState,
    closeTopViewsOnScroll: () -> Unit,
    groupedItems: List<Any?>,
    uploadedTrainingIds: List<String>,
    openUrlIntent: (String) -> Unit,
    getCalendarNames: (Any?) -> String,
    hasAllEquipmentPermissions: Boolean,
    showExerciseSessionDialog: (Any?) -> Unit,
    onItemClick: (Int) -> Unit = {},
) {
    // Changes whenever the grouped content changes and restarts the scroll tracking below
    val groupedItemsHash = remember(groupedItems) { groupedItems.hashCode() }

    val isUserScrollInProgress by remember {
        derivedStateOf { listState.isScrollInProgress }
    }

    // Keyed on the flag, so it restarts at each scroll start and end; only the start, when the
    // flag is true, calls closeTopViewsOnScroll.
    LaunchedEffect(isUserScrollInProgress) {
        if (isUserScrollInProgress) {
            closeTopViewsOnScroll()
        }
    }

    // snapshotFlow emits the current index when collection starts, then each new one. For example,
    // it emits 0, then 3 after scrolling three rows down. A new hash restarts collection and
    // re-reports the current index.
    LaunchedEffect(listState, groupedItemsHash) {
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect { onItemClick(it) }
    }

    // With no groups nothing is drawn, though both effects above still run.
    if (groupedItems.isNotEmpty()) {
        // The 400.dp bottom padding adds space past the last group so it can scroll further up.
        LazyColumn(
            modifier = Modifier.padding(top = 3.dp),
            state = listState,
            contentPadding = PaddingValues(bottom = 400.dp),
        ) {
            items(groupedItems) { group ->
                GroupedEventListItem(
                    group = group,
                    getCalendarNames = getCalendarNames,
                    hasAllEquipmentPermissions = hasAllEquipmentPermissions,
                    uploadedTrainingIds = uploadedTrainingIds,
                    openUrlIntent = openUrlIntent,
                    showExerciseSessionDialog = showExerciseSessionDialog,
                )
            }
        }
    }
}
