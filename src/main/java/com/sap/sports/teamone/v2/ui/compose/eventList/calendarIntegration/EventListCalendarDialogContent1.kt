/*
 * Emits the calendar dialog body through a constraint layout from
 * androidx.constraintlayout.compose. On each pass it keeps or creates a measurer, a scope, two
 * state holders and a constraint set. From these it builds the measure policy, a remeasure
 * callback and a semantics block. EventListCalendarDialogContentLayout composes the children and
 * sets contentTracker, while EventListCalendarDialogContentRemeasure toggles
 * remeasureRequesterState, and the measure policy factory receives both holders, so the same
 * instances must reach all three.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.foundation.layout.W
import androidx.compose.runtime.S_2
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.h
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.layout.E_2
import androidx.compose.ui.layout.n_2
import androidx.compose.ui.platform.V_2
import androidx.compose.ui.semantics.l_2
import androidx.compose.ui.semantics.t_2
import androidx.constraintlayout.compose.g_2
import androidx.constraintlayout.compose.j_2

internal class EventListCalendarDialogContent1(
    private val errorBitmap: H_2,
    private val openCalendar: () -> Unit,
    private val onDismiss: () -> Unit
) :
    (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        // Same gate as the other content lambdas: all of this is skipped only when p2 masked with
        // 0xb is 2 and x() returns true.
        if ((p2 and 0xb) != 2 || !(p1 as m_2).x()) {
            val modifier = W.a

            val bitmap = errorBitmap
            val onOpenCalendar = openCalendar
            val onDismissDialog = onDismiss
            val composer = p1 as m_2
            // Q is called twice with two different int keys; p(false) is called once right after
            // and once more at the end of this branch.
            composer.Q(-1003410150)
            composer.Q(212064437)
            composer.p(false)
            // The density is only used when a new j_2 has to be built, so a kept measurer is
            // reused even if the density has since changed.
            val density = composer.k(V_2.f)
            val empty = h.a
            // Each block below keeps what G() returns unless it equals h.a; in that case it builds
            // a new object, hands it to a0 and uses it. The cast after each block throws
            // ClassCastException if the kept value is of another type.
            val measurer = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = j_2(density)
                    composer.a0(created)
                    created
                }
            } as j_2
            val scope = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = g_2()
                    composer.a0(created)
                    created
                }
            } as g_2
            // Starts as false, and EventListCalendarDialogContentRemeasure flips it on every call.
            val remeasureRequesterState = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = androidx.compose.runtime.c_2.J(false, S_2.u)
                    composer.a0(created)
                    created
                }
            } as Y_2
            // Built from the scope obtained just above, so on a first pass both objects are new
            // together.
            val constraintSet = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = androidx.constraintlayout.compose.h(scope)
                    composer.a0(created)
                    created
                }
            } as androidx.constraintlayout.compose.h
            // Holds Unit, and EventListCalendarDialogContentLayout stores Unit into it again on
            // every pass of its body.
            val contentTracker = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = androidx.compose.runtime.c_2.J(Unit, S_2.c)
                    composer.a0(created)
                    created
                }
            } as Y_2
            // Both checks run so that the composer records each of them.
            val measurePolicyChanged = composer.h(measurer) or composer.d(257)
            // Unlike the blocks above, a true measurePolicyChanged replaces the stored value even
            // when G() returned something other than h.a. The new factory is built over the same
            // measurer, constraint set and both state holders, with 0 as its last argument.
            val measurePolicy = composer.G().let {
                if (!measurePolicyChanged && it != empty) {
                    it
                } else {
                    val created = EventListCalendarDialogContentMeasureFactory(
                        contentTracker,
                        measurer,
                        constraintSet,
                        remeasureRequesterState,
                        0
                    )
                    composer.a0(created)
                    created
                }
            } as E_2
            // This block has no change check, so it keeps the remeasureRequesterState and
            // constraintSet it was first built with for as long as G() returns it.
            val onHelpersChanged = composer.G().let {
                if (it != empty) {
                    it
                } else {
                    val created = EventListCalendarDialogContentRemeasure(
                        remeasureRequesterState,
                        constraintSet
                    )
                    composer.a0(created)
                    created
                }
            } as () -> Unit
            // Only measurer is checked here, so the semantics block is rebuilt when h(measurer) is
            // true or when G() returned h.a.
            val semanticsChanged = composer.h(measurer)
            val semantics = composer.G().let {
                if (!semanticsChanged && it != empty) {
                    it
                } else {
                    val created = EventListCalendarDialogContentSemantics(
                        measurer
                    )
                    composer.a0(created)
                    created
                }
            }
            // The modifier carries the semantics block through l_2.a. The content lambda from
            // b_2.b wraps the layout object holding contentTracker, scope, the remeasure callback,
            // the bitmap and both dialog callbacks, and measurePolicy is passed alongside it.
            n_2.a(
                l_2.a(modifier, semantics as (t_2) -> Unit),
                androidx.compose.runtime.internal.b_2.b(
                    1200550679, EventListCalendarDialogContentLayout(
                        contentTracker,
                        scope,
                        onHelpersChanged,
                        bitmap,
                        onOpenCalendar,
                        onDismissDialog
                    ),
                    composer
                ),
                measurePolicy,
                composer,
                0x30,
                0
            )
            composer.p(false)
        } else {
            p1.L()
        }
    }
}
