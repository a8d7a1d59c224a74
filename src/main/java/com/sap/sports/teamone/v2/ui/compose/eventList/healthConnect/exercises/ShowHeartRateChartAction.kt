/*
 * Function object that sets the shared showHeartRateChart state to true; the chart button in
 * ExerciseSessionListContent triggers it.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.MutableState

/**
 * Action to show heart rate chart.
 */
internal class ShowHeartRateChartAction(private val showHeartRateChart: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHeartRateChart.value = true
    }
}
