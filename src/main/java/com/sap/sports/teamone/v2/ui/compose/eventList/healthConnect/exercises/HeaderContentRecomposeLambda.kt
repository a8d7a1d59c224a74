/*
 * Two-argument callback that calls HeaderContent again with the type, date, time, distance, heart
 * beat and name it captured, ignoring its Int argument.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

import kotlin.jvm.internal.Lambda

internal class HeaderContentRecomposeLambda(
    private val exerciseType: Int,
    private val startDate: String,
    private val startTime: String,
    private val distanceKm: Double?,
    private val heartBeat: Long?,
    private val name: String,
    private val changed: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // A captured 0 for changed becomes 1, because the OR always sets the low bit before c_2.W.
        HeaderContent(exerciseType, startDate, startTime, distanceKm, heartBeat, name, p1, c_2.W(changed or 1))
    }
}
