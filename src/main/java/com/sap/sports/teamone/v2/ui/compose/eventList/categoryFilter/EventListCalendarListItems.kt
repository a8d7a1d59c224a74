/*
 * Adds one selectable filter chip per calendar entry to a lazy list when an instance is invoked
 * with a LazyListScope. Each chip shows as selected when its entry's isVisible flag is set.
 * Clicking a chip passes that entry's calendarId to the callback.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.eventlist.data.CalendarEntry

internal class EventListCalendarListItems(
    private val calendars: List<CalendarEntry>,
    private val chipBorder: Color,
    private val onClicked: (String) -> Unit,
    private val filterChipColors: SelectableChipColors,
) : (LazyListScope) -> Unit
{
    override fun invoke(
        lazyRow: LazyListScope,
    )
    {
        // With no key, items are tracked by position, and an empty calendar list adds no items.
        lazyRow.items(
            count = calendars.size,
            key = null,
            contentType = { null },
        ) { index ->
            val calendar = calendars[index]
            FilterChip(
                selected = calendar.isVisible,
                label = {
                    Text(
                        text = calendar.calendarName,
                        style = MaterialTheme.typography.body2,
                    )
                },
                onClick = { onClicked(calendar.calendarId) },
                colors = filterChipColors,
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = calendar.isVisible,
                    borderColor = chipBorder,
                ),
            )
            // Every chip gets an 8dp spacer after it, including the last one, which leaves a
            // trailing gap.
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}
