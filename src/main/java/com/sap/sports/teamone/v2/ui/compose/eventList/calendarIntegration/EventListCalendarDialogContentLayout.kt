/*
 * Composes the two children of the calendar dialog body: a row given the error bitmap and
 * openCalendar, and a DialogTextButton given onDismiss and a string and color looked up from
 * resource ids. Each child is tied to its own reference taken from the scope's holder through
 * g_2.a, and is placed by the matching constraint block. Each pass first sets contentTracker and
 * resets the scope's helper state.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.k_2
import androidx.constraintlayout.compose.g_2
import com.sap.sports.teamone.v2.ui.compose.eventList.DialogTextButton
import composeutil.ColorResources
import holders.ObjectHolder

class EventListCalendarDialogContentLayout(
    private val contentTracker: Y_2,
    private val scope: g_2,
    private val onHelpersChanged: () -> Unit,
    private val errorBitmap: H_2,
    private val openCalendar: () -> Unit,
    private val onDismiss: () -> Unit
) :
    (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        // This gate masks p2 with 0x3 rather than 0xb, unlike the other lambdas; for p2 = 2 with
        // x() true, the body is skipped.
        if ((p2 and 0x3) != 2 || !(p1 as m_2).x()) {
            contentTracker.setValue(Unit)
            // Reset the scope's helper state before composing the children.
            scope.a.r.clear()
            scope.c = 0
            val composer = p1 as m_2
            composer.Q(-1983686174)
            // The holder is created only once, from the scope with 12, and stored back into
            // scope.b so that later passes reuse it.
            var references = scope.b
            if (references == null) {
                references = ObjectHolder(scope, 12)
                scope.b = references
            }
            val referenceScope = references.value as g_2
            // b() is called once for each child, with buttonRef requested first; g_2.a then binds
            // the references to the button and the row.
            val buttonRef = referenceScope.b()
            val rowRef = referenceScope.b()
            val modifier = k_2.a
            val rowModifier = g_2.a(
                androidx.compose.foundation.layout.h.p(modifier, 0.0f, 0.0f, 0.0f, 24.0f, 7),
                rowRef,
                EventListCalendarDialogContentConstrain1
            )
            EventListCalendarDialogContentRow(errorBitmap, openCalendar, rowModifier, composer, 0x8, 0x0)
            DialogTextButton(
                g_2.a(
                    modifier,
                    buttonRef,
                    EventListCalendarDialogContentConstrain2
                ),
                null,
                composer.k(
                    androidx.compose.ui.platform.H_2.b
                ).getString(2131951708),
                ColorResources.resolveColor(composer, 2131099673),
                onDismiss,
                composer,
                0,
                0x2
            )
            composer.p(false)
        } else {
            p1.L()
        }
    }
}
