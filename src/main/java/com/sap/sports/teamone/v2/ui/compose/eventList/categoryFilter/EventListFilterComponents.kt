/*
 * Builds the event list's filter panel from two lists of entries, categories and calendars.
 * EventListFilter decides which parts to draw and counts the entries turned off. It passes one
 * chip color set and the caller's callbacks down to the section headers and the two chip rows. The
 * rows only report clicks and read each entry's isVisible flag when they recompose, so a chip
 * changes only after the caller passes lists with updated flags. The expanded state also belongs
 * to the caller, and only changes when the caller reacts to onCollapse.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.ui.res.painterResource

import androidx.compose.material.Icon

import androidx.compose.foundation.clickable

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.sap.sports.teamone.R
import app.eventlist.data.CalendarEntry
import app.eventlist.data.CategoryFilter
import java.util.Locale

/**
 * Draws one chip per calendar, selected while the calendar's isVisible is true. A click hands the
 * entry to onClicked unchanged, so the chip's look does not change here.
 */
@Composable
fun EventListCalendarList(
    modifier: Modifier = Modifier,
    filterChipColors: SelectableChipColors,
    calendars: List<CalendarEntry>,
    onClicked: (CalendarEntry) -> Unit,
) {
    // Calendar labels use this one color whether or not the chip is selected, unlike the category
    // row.
    val textColor = colorResource(R.color.chip_text)
    // The 16dp horizontal content padding lines the first chip up with the header title's 16dp
    // start padding, and it scrolls with the chips.
    LazyRow(modifier, contentPadding = PaddingValues(horizontal = 16.dp)) {
        // No key is given, so each chip is tracked by its position in the list.
        items(calendars) { calendar ->
            FilterChip(
                selected = calendar.isVisible,
                onClick = { onClicked(calendar) },
                label = { Text(calendar.calendarName, color = textColor) },
                colors = filterChipColors,
            )
        }
    }
}

/**
 * Works like the calendar row, but the label color follows isVisible: selectedTextColor while
 * visible and textColor otherwise.
 */
@Composable
fun EventListCategoryList(
    modifier: Modifier = Modifier,
    categories: List<CategoryFilter>,
    filterChipColors: SelectableChipColors,
    onClicked: (CategoryFilter) -> Unit,
) {
    val textColor = colorResource(R.color.chip_text)
    val selectedTextColor = colorResource(R.color.chip_selected_text)
    LazyRow(modifier, contentPadding = PaddingValues(horizontal = 16.dp)) {
        items(categories) { category ->
            FilterChip(
                selected = category.isVisible,
                onClick = { onClicked(category) },
                label = {
                    Text(category.title, color = if (category.isVisible) selectedTextColor else textColor)
                },
                colors = filterChipColors,
            )
        }
    }
}

/**
 * Title row of a filter section. The clear action shows while the section filters anything, and
 * turns all its chips on again.
 */
@Composable
fun EventListFilterHeader(title: String, filtering: Boolean, onClear: () -> Unit) {
    val contentColor = colorResource(R.color.subheading_header)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = contentColor, style = MaterialTheme.typography.subtitle1)
        // When filtering is false only the title is drawn, so SpaceBetween has a single child to
        // place.
        if (filtering) {
            IconButton(onClear) {
                // The label is uppercased with the device's default locale, so its casing follows
                // that locale's rules.
                Text(
                    stringResource(R.string.action_clear).uppercase(Locale.getDefault()),
                    color = contentColor,
                    style = MaterialTheme.typography.button,
                )
            }
        }
    }
}

/**
 * Collapsible filter panel (EventListFilterContent in the decompiled form): a row with the filter
 * icon, the number of chips turned off and an arrow that opens and closes it, then a section per
 * kind, categories and calendars, each with its title, clear action and chips; a section with a
 * single entry offers no choice and is left out. Nothing is drawn when both lists are empty.
 */
@Composable
fun EventListFilter(
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
    onCollapse: () -> Unit = {},
    categories: List<CategoryFilter>,
    onCategorySelected: (CategoryFilter) -> Unit,
    calendars: List<CalendarEntry>,
    onCalendarSelected: (CalendarEntry) -> Unit,
    onClearCategorySelection: () -> Unit,
    onClearCalendarSelection: () -> Unit,
) {
    val textColor = colorResource(R.color.subheading_header)

    val defaultColors = FilterChipDefaults.filterChipColors()
    // unspecified colors fall back to the default filter chip colors
    val eventChipColors = defaultColors.copy(
        selectedContainerColor = colorResource(R.color.chip_selected_container),
        selectedLabelColor = colorResource(R.color.chip_selected_label),
        labelColor = colorResource(R.color.chip_label),
        containerColor = colorResource(R.color.chip_container),
        disabledLabelColor = colorResource(R.color.chip_disabled_label),
        disabledContainerColor = colorResource(R.color.badge_surface),
    )

    // One non-empty list is enough to draw the panel. For example, one category and no calendars
    // draws only the toggle row, because neither section passes its size check.
    if (categories.isNotEmpty() || calendars.isNotEmpty()) {
        Surface(color = colorResource(R.color.section), elevation = 4.dp) {
            // zIndex keeps the elevated panel drawn above siblings; animateContentSize animates
            // opening and closing.
            Column(modifier
                .zIndex(1F)
                .padding(top = 10.dp, bottom = 16.dp)
                .animateContentSize()
                .wrapContentSize(Alignment.TopStart)
            ) {
                // The whole row is the click target, and it calls onCollapse whether the panel is
                // open or closed. The caller must flip expanded itself.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onCollapse).padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(painterResource(R.drawable.ic_baseline_filter_list_24), "", tint = textColor)
                    // Counts hidden entries across both lists, including a one-entry list whose
                    // section is not shown. For example, 3 categories with 1 hidden plus 2
                    // calendars both hidden gives 3.
                    val numberFilters = categories.count { !it.isVisible } + calendars.count { !it.isVisible }
                    // The count is passed to the string resource as its format argument.
                    Text(
                        stringResource(R.string.event_filters, numberFilters),
                        modifier = Modifier.weight(1f).padding(start = 8.dp),
                        color = textColor,
                        style = MaterialTheme.typography.subtitle1,
                    )
                    // The arrow points up while expanded and down otherwise. Both icons have an
                    // empty content description.
                    Icon(painterResource(if (expanded) R.drawable.nav_drawer_arrow_s_up else R.drawable.nav_drawer_arrow_s_down), "", tint = textColor)
                }
                // The sections are composed only while expanded, and animateContentSize on the
                // column animates the change in height.
                if (expanded) {
                    if (categories.size > 1) {
                        // The clear action appears only while at least one category is hidden.
                        EventListFilterHeader(stringResource(R.string.classification), categories.any { !it.isVisible }, onClearCategorySelection)
                        EventListCategoryList(
                            categories = categories,
                            filterChipColors = eventChipColors,
                            onClicked = onCategorySelected,
                        )
                    }
                    if (calendars.size > 1) {
                        // The clear action appears only while at least one calendar is hidden. It
                        // calls the calendar-specific clear callback.
                        EventListFilterHeader(stringResource(R.string.calendars), calendars.any { !it.isVisible }, onClearCalendarSelection)
                        EventListCalendarList(
                            filterChipColors = eventChipColors,
                            calendars = calendars,
                            onClicked = onCalendarSelected,
                        )
                    }
                }
            }
        }
    }
}
