/*
 * Holds the modifier, text and icon resource id for ExerciseSessionValueWithIcon and draws it with
 * those values when invoked from a composable.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Call to display an exercise session value with an icon.
 */
internal class ExerciseSessionValueWithIconCall(
    private val modifier: Modifier,
    private val text: String,
    private val logoResourceId: Int
) {

    @Composable
    operator fun invoke() {
        ExerciseSessionValueWithIcon(
            modifier = modifier,
            text = text,
            logoResourceId = logoResourceId
        )
    }
}
