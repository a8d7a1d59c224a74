/*
 * Has the same fields and the same body as ExerciseHeartRateZoneResultsLambda1: it calls
 * ExerciseHeartRateZoneResults with its captured modifier, zones, time map, distance map and
 * default mask, and ignores its own Int argument.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.Modifier

import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import kotlin.jvm.internal.Lambda

internal class ExerciseHeartRateZoneResultsLambda3(
    private val modifier: Modifier,
    private val heartRateZones: List<HeartRateZone>,
    private val timeInHeartRateZone: Map<String, Long>,
    private val distanceInHeartRateZone: Map<String, Double>,
    private val changed: Int,
    private val default: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // changed or 1 always sets the lowest bit before c_2.W, so a captured 2 becomes 3, while
        // default is passed through as captured.
        ExerciseHeartRateZoneResults(
            modifier,
            heartRateZones,
            timeInHeartRateZone,
            distanceInHeartRateZone,
            p1,
            c_2.W(changed or 1),
            default
        )
    }
}
