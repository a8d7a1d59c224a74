/*
 * Draws one exercise session entry as a layout node with two children. The first is HeaderContent,
 * fed with the session's type, start date and time, distance and heart beat. The second is an
 * animated section from d_2.d that shows ExpandedVisibilityContent while isExpandedState is true.
 * The same MutableState goes into ExpandedVisibilityContent, whose collapse action writes false
 * into it, and this body reads it again on its next run. The children are emitted between
 * composer.U() and composer.p(true), and that pairing must stay intact.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.animation.d_2
import androidx.compose.animation.x_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.r_2
import androidx.compose.foundation.layout.u_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.c_2

import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import helpers.CompositionHelpers

import kotlin.jvm.internal.Lambda

internal class ExerciseExpandableSessionItemContent(
    private val exerciseType: Int,
    private val startDate: String,
    private val startTime: String,
    private val exerciseSessionData: HealthSessionData,
    private val name: String,
    private val isExpandedState: MutableState<Boolean>,
    private val heartRateZones: List<HeartRateZone>,
    private val onUploadClick: Function1<HealthSessionData, Unit>,
    private val adjustSessionList: Function0<Unit>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The body returns early after composer.L() only when bits 0xb of p2 equal 2 and
        // composer.x() is true. For example, p2 = 2 passes the mask test, but 3 and 0xb is 3, so
        // p2 = 3 does not.
        if ((p2 and 0xb) == 2) {
            val composer = p1 as ComposerImpl
            if (composer.x()) {
                composer.L()
                return
            }
        }
        val modifier = h.n(W.a, 12f, 0.0f, 2)
        val alignment = androidx.compose.ui.a_2.B
        val measurePolicy = r_2.a(g_2.c, alignment, p1, 48)
        val composer = p1 as ComposerImpl
        val compositeKeyHash = composer.P
        val localMap = composer.m()
        val materializedModifier = androidx.compose.ui.j_2.c(p1, modifier)
        val constructor = androidx.compose.ui.node.g_2.b
        // Column node holding the header and the expandable details
        composer.U()
        // composer.O decides between composer.l(constructor) and composer.d0(). Either way, the
        // c_2.R calls that follow apply the measure policy, the local map and the materialized
        // modifier.
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.d0()
        }
        c_2.R(androidx.compose.ui.node.g_2.e, p1, measurePolicy)
        c_2.R(androidx.compose.ui.node.g_2.d, p1, localMap)
        val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
        // The key hash is written when composer.O is true or when composer.G() differs from the
        // compositeKeyHash read before the node was opened.
        if (composer.O || composer.G() != compositeKeyHash) {
            CompositionHelpers.updateCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, p1, materializedModifier)
        val columnScope = u_2.a
        // A null distance stays null through the safe call, so a() is never invoked on it.
        HeaderContent(
            exerciseType,
            startDate,
            startTime,
            exerciseSessionData.distance?.a(),
            exerciseSessionData.heartBeat,
            name,
            p1,
            0
        )
        // The visible flag is isExpandedState.value as read during this run. The content is
        // wrapped by b_2.b under a fixed key and captures the same state and callbacks as this
        // class.
        d_2.d(
            columnScope, isExpandedState.value, null, x_2.a(), null, null,
            androidx.compose.runtime.internal.b_2.b(
                1959235269,
                ExpandedVisibilityContent(exerciseSessionData, heartRateZones, onUploadClick, adjustSessionList, isExpandedState),
                p1
            ),
            p1, 1575942, 26
        )
        composer.p(true)
    }
}
