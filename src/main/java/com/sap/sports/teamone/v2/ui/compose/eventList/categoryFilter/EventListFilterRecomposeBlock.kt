/*
 * Calls EventListFilter again with the arguments it captured. Every field is forwarded unchanged
 * except changedBits, which is ORed with 1 and passed through c_2.W. The flags argument of invoke
 * is ignored, and defaultBits passes through untouched. The argument order differs from the
 * constructor's, with the composer placed between the clear callbacks and the two bit values.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import functions.ComposableFunction2
import functions.DayClickListener
import functions.UnitAction
import app.eventlist.data.CalendarEntry
import app.eventlist.data.CategoryFilter

import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.n_2

import kotlin.jvm.internal.Lambda

private class EventListFilterRecomposeBlock(
    private val modifier: n_2,
    private val expanded: Boolean,
    private val onToggleExpanded: UnitAction,
    private val categories: List<CategoryFilter>,
    private val onCategorySelected: DayClickListener,
    private val calendars: List<CalendarEntry>,
    private val onCalendarSelected: DayClickListener,
    private val onClearCategorySelection: UnitAction,
    private val onClearCalendarSelection: UnitAction,
    private val changedBits: Int,
    private val defaultBits: Int,
) : Lambda<Unit>(2), ComposableFunction2 {

    override fun invoke(composer: i_2, flags: Int) {
        // Setting bit 0 means a changedBits of 6 reaches c_2.W as 7. A value of 7 stays 7.
        EventListFilter(
            modifier,
            expanded,
            onToggleExpanded,
            categories,
            onCategorySelected,
            calendars,
            onCalendarSelected,
            onClearCategorySelection,
            onClearCalendarSelection,
            composer,
            c_2.W(changedBits or 1),
            defaultBits
        )
    }
}
