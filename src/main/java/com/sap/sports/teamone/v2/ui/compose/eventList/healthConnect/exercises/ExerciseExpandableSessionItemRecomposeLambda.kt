/*
 * Callback that calls ExerciseExpandableSessionItem again with the eight values it captured,
 * passing the Composer it receives and ignoring its Int argument.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import kotlin.jvm.internal.Lambda

internal class ExerciseExpandableSessionItemRecomposeLambda(
    private val exerciseType: Int,
    private val startDate: String,
    private val startTime: String,
    private val name: String,
    private val exerciseSessionData: HealthSessionData,
    private val heartRateZones: List<HeartRateZone>,
    private val onUploadClick: Function1<HealthSessionData, Unit>,
    private val adjustSessionList: Function0<Unit>,
    private val changed: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Here name comes before exerciseSessionData, the reverse of
        // ExerciseExpandableSessionItemContent's constructor, so this order must match
        // ExerciseExpandableSessionItem's parameters. changed or 1 sets the low bit, so a captured
        // 0 becomes 1.
        ExerciseExpandableSessionItem(
            exerciseType,
            startDate,
            startTime,
            name,
            exerciseSessionData,
            heartRateZones,
            onUploadClick,
            adjustSessionList,
            p1,
            c_2.W(changed or 1)
        )
    }
}
