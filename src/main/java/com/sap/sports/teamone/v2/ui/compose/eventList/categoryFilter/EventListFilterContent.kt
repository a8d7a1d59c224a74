/*
 * Builds the event-list filter panel. It emits an outer column that holds a header row and below
 * it an expandable section. The header row shows a count of active filters and an arrow button.
 * The expandable section holds the category and calendar chip lists. Everything it shows comes
 * from the constructor fields, and every click goes out through the callbacks unchanged, so the
 * caller owns the expanded flag and all selection state. A list's section only appears when that
 * list has more than one entry.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import functions.ComposableFunction2
import functions.DayClickListener
import functions.UnitAction
import images.PainterLoader
import app.eventlist.data.CalendarEntry
import app.eventlist.data.CategoryFilter
import strings.StringLoader
import util.ErrorLogger

import android.content.Context

import androidx.compose.animation.d_2
import androidx.compose.animation.x_2
import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.foundation.layout.u_2
import androidx.compose.material.V_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.material3.p
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.n_2
import androidx.compose.ui.platform.H_2

import com.sap.sports.teamone.R

import kotlin.jvm.internal.Lambda

/**
 * Holds only immutable fields and keeps no state of its own. Both chip lists share
 * filterChipColors and textColor, so one change restyles both sections.
 */
private class EventListFilterContent(
    private val modifier: n_2,
    private val expanded: Boolean,
    private val categories: List<CategoryFilter>,
    private val calendars: List<CalendarEntry>,
    private val textColor: Long,
    private val onToggleExpanded: UnitAction,
    private val onClearCategorySelection: UnitAction,
    private val filterChipColors: p,
    private val onCategorySelected: DayClickListener,
    private val onClearCalendarSelection: UnitAction,
    private val onCalendarSelected: DayClickListener
) : Lambda<Unit>(2), ComposableFunction2 {

    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        // The mask 11 is binary 1011, so the test passes only when bit 1 is set and bits 0 and 3
        // are clear. For example, 2 and 6 pass but 3 and 10 fail. Content is emitted unless that
        // test passes and x() also returns true.
        if ((changed and 11) == 2 && (composer as m_2).x()) {
            composer.L()
        } else {
            val fillMaxWidth = W.a
            // Outer column holding the header row and the expandable filter sections
            val columnMeasure = r_2.a(g_2.c, androidx.compose.ui.a_2.B, composer, 0)
            val composerImpl = composer as m_2
            // The hash is read before U() so that the comparison below checks against the value
            // from before this node was started.
            val columnKeyHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnModifier = androidx.compose.ui.j_2.c(composer, fillMaxWidth)
            val createNode = androidx.compose.ui.node.g_2.b
            composerImpl.U()
            // When O is set, the node factory is handed to l. Otherwise d0() is called. The same
            // branch is repeated for the row and the section nodes.
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.d0()
            }
            val updateLayout = androidx.compose.ui.node.g_2.e
            androidx.compose.runtime.c_2.R(updateLayout, composer, columnMeasure)
            val updateLocals = androidx.compose.ui.node.g_2.d
            androidx.compose.runtime.c_2.R(updateLocals, composer, columnLocals)
            val updateKeyHash = androidx.compose.ui.node.g_2.f
            // applyKeyHash runs only when O is set or G() no longer equals the hash captured
            // above. The row and section blocks repeat this rule with their own hashes.
            if (composerImpl.O || composerImpl.G() != columnKeyHash) {
                ErrorLogger.applyKeyHash(columnKeyHash, composerImpl, columnKeyHash, updateKeyHash)
            }
            val updateModifier = androidx.compose.ui.node.g_2.c
            androidx.compose.runtime.c_2.R(updateModifier, composer, columnModifier)
            val columnScope = u_2.a

            // Header row with the filter count and the expand/collapse button
            val rowModifier = W.c(modifier.h(fillMaxWidth), 44)
            val rowMeasure = S_2.a(g_2.g, androidx.compose.ui.a_2.z, composer, 54)
            val rowKeyHash = composerImpl.P
            val rowLocals = composerImpl.m()
            val rowMaterialized = androidx.compose.ui.j_2.c(composer, rowModifier)
            composerImpl.U()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.d0()
            }
            androidx.compose.runtime.c_2.R(updateLayout, composer, rowMeasure)
            androidx.compose.runtime.c_2.R(updateLocals, composer, rowLocals)
            if (composerImpl.O || composerImpl.G() != rowKeyHash) {
                ErrorLogger.applyKeyHash(rowKeyHash, composerImpl, rowKeyHash, updateKeyHash)
            }
            androidx.compose.runtime.c_2.R(updateModifier, composer, rowMaterialized)

            // Categories count when selected and calendars count when visible. For example, 2
            // selected categories and 3 visible calendars give 5. That number fills the
            // placeholder in R.string.event_filters. Entries count even when their section is
            // hidden.
            val numberSelectedFilters =
                categories.count { it.isSelected } + calendars.count { it.isVisible }
            composerImpl.k(H_2.a)
            // The label uses textColor, the same value later given to the arrow icon, so the two
            // always match.
            r0_2.b(
                (composerImpl.k(H_2.b) as Context)
                    .resources
                    .getString(
                        R.string.event_filters,
                        numberSelectedFilters
                    ),
                U_2.a(k_2.a, 1.0f),
                textColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                (composerImpl.k(t0_2.b) as s0).h,
                composer,
                0,
                0,
                65528
            )

            // The arrow points up while expanded and down while collapsed. Each branch sits
            // between Q and p(false) with its own key, so switching branches does not reuse the
            // other branch's group.
            val imagePainter = if (expanded) {
                composerImpl.Q(-1219310973)
                val painter = PainterLoader.loadPainter(
                    R.drawable.nav_drawer_arrow_s_up,
                    composer,
                    6
                )
                composerImpl.p(false)
                painter
            } else {
                composerImpl.Q(-1219310910)
                val painter = PainterLoader.loadPainter(
                    R.drawable.nav_drawer_arrow_s_down,
                    composer,
                    6
                )
                composerImpl.p(false)
                painter
            }
            // The button only forwards onToggleExpanded. Nothing here flips expanded, so the arrow
            // and section change only when the caller passes a new value.
            androidx.compose.material.U_2.a(
                onToggleExpanded,
                null,
                false,
                null,
                androidx.compose.runtime.internal.b_2.b(
                    2034087253,
                    { iconComposer: i_2, iconChanged: Int ->
                        if ((iconChanged and 11) == 2 && (iconComposer as m_2).x()) {
                            iconComposer.L()
                        } else {
                            V_2.a(
                                imagePainter,
                                "",
                                null,
                                textColor,
                                iconComposer,
                                56,
                                4
                            )
                        }
                    },
                    composer
                ),
                composer,
                24576,
                14
            )
            // This closes the header row's node, so the d_2.d call that follows is placed in the
            // outer column below the row rather than inside it.
            composerImpl.p(true)

            // The section receives the same expanded flag that chose the arrow. Its content lambda
            // reads the categories and calendars captured in the fields.
            d_2.d(
                columnScope,
                expanded,
                null,
                x_2.a(),
                x_2.e(),
                null,
                androidx.compose.runtime.internal.b_2.b(
                    -94686851,
                    { sectionScope: androidx.compose.animation.n_2, sectionComposer: i_2, sectionChanged: Int ->
                        // Column with the category and calendar filter sections
                        val sectionMeasure = r_2.a(g_2.c, androidx.compose.ui.a_2.B, sectionComposer, 0)
                        val sectionComposerImpl = sectionComposer as m_2
                        val sectionKeyHash = sectionComposerImpl.P
                        val sectionLocals = sectionComposerImpl.m()
                        val sectionModifier = androidx.compose.ui.j_2.c(sectionComposer, k_2.a)
                        val createSectionNode = androidx.compose.ui.node.g_2.b
                        sectionComposerImpl.U()
                        if (sectionComposerImpl.O) {
                            sectionComposerImpl.l(createSectionNode)
                        } else {
                            sectionComposerImpl.d0()
                        }
                        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, sectionComposer, sectionMeasure)
                        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, sectionComposer, sectionLocals)
                        val updateSectionKeyHash = androidx.compose.ui.node.g_2.f
                        if (sectionComposerImpl.O || sectionComposerImpl.G() != sectionKeyHash) {
                            ErrorLogger.applyKeyHash(sectionKeyHash, sectionComposerImpl, sectionKeyHash, updateSectionKeyHash)
                        }
                        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, sectionComposer, sectionModifier)

                        // Q and p(false) wrap the conditional. p(false) runs even when the
                        // condition fails, so the calls stay paired whether or not the category
                        // section is emitted.
                        sectionComposerImpl.Q(-1114288710)
                        // With zero or one category, no header or chips are shown, but a selected
                        // lone category still counts in the header total.
                        if (categories.size > 1) {
                            val title = StringLoader.loadString(sectionComposer,
                                R.string.classification
                            )
                            // The header's flag is true when at least one category is selected,
                            // and its action is onClearCategorySelection.
                            EventListFilterHeader(
                                title,
                                categories.any { it.isSelected },
                                onClearCategorySelection,
                                sectionComposer,
                                0
                            )
                            EventListCategoryList(
                                64,
                                1,
                                onCategorySelected,
                                filterChipColors,
                                sectionComposer,
                                null,
                                categories
                            )
                        }
                        sectionComposerImpl.p(false)
                        // Uses a separate key from the category block, so the two conditional
                        // groups stay distinct when either one toggles.
                        sectionComposerImpl.Q(-1219310027)
                        // The calendar section follows the same rule as categories, shown only for
                        // more than one entry. Calendars use isVisible where categories use
                        // isSelected, which matches the header count.
                        if (calendars.size > 1) {
                            val title = StringLoader.loadString(sectionComposer, R.string.calendars)
                            EventListFilterHeader(
                                title,
                                calendars.any { it.isVisible },
                                onClearCalendarSelection,
                                sectionComposer,
                                0
                            )
                            EventListCalendarList(
                                512,
                                1,
                                onCalendarSelected,
                                filterChipColors,
                                sectionComposer,
                                null,
                                calendars
                            )
                        }
                        sectionComposerImpl.p(false)
                        // Closes the section column's node. The final p(true) below does the same
                        // for the outer column, which was opened before the header row.
                        sectionComposerImpl.p(true)
                    },
                    composer
                ),
                composer,
                1600518,
                18
            )
            composerImpl.p(true)
        }
    }
}
