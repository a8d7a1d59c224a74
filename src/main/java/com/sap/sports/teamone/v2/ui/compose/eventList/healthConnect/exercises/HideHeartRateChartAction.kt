/*
 * Function object that sets the shared showHeartRateChart state to false, which recomposes any
 * reader of that state.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.MutableState

/**
 * Action to hide heart rate chart.
 */
internal class HideHeartRateChartAction(private val showHeartRateChart: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHeartRateChart.value = false
    }
}
