/*
 * Content of the animated expanded section. It keeps a CollapseAction in the composer's slot and
 * passes it to ExpandedContent as the adjust callback, together with the session data, zones and
 * upload callback. Because the action shares isExpandedState with
 * ExerciseExpandableSessionItemContent, invoking it sets the flag to false.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.h

import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import kotlin.jvm.internal.Lambda

internal class ExpandedVisibilityContent(
    private val exerciseSessionData: HealthSessionData,
    private val heartRateZones: List<HeartRateZone>,
    private val onUploadClick: Function1<HealthSessionData, Unit>,
    private val adjustSessionList: Function0<Unit>,
    private val isExpandedState: MutableState<Boolean>
) : Lambda<Unit>(3), Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        val composer = p2 as ComposerImpl
        // The slot read and its possible replacement sit between composer.Q(1201125134) and
        // composer.p(false), and must stay between them.
        composer.Q(1201125134)
        val adjustChanged = composer.f(adjustSessionList)
        // Remembered collapse action, recreated when the adjust callback changes
        var adjustAction = composer.G()
        // A new CollapseAction is built and passed to composer.a0 only when composer.f reports a
        // changed adjustSessionList or the slot holds h.a by identity. Otherwise the object from
        // composer.G() is reused. A different isExpandedState alone does not rebuild it.
        if (adjustChanged || adjustAction === h.a) {
            adjustAction = CollapseAction(adjustSessionList, isExpandedState)
            composer.a0(adjustAction)
        }
        composer.p(false)
        // The slot value is cast unchecked to Function0, and 72 is passed as the Int flag
        // argument.
        @Suppress("UNCHECKED_CAST")
        ExpandedContent(
            exerciseSessionData,
            heartRateZones,
            onUploadClick,
            adjustAction as Function0<Unit>,
            composer,
            72
        )
    }
}
