/*
 * Two-argument composable callback that calls ExerciseDetailsLine again with the title, value,
 * modifier, weights and default mask it captured, using the Composer it receives and ignoring its
 * own Int argument.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.Modifier

import kotlin.jvm.internal.Lambda

internal class ExerciseDetailsLineContent(
    private val title: String,
    private val value: String,
    private val modifier: Modifier,
    private val titleWeight: Float,
    private val valueWeight: Float,
    private val changed: Int,
    private val default: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // changed is ORed with 1 before going through c_2.W, so its lowest bit is always set; for
        // example, a captured 6 becomes 7.
        ExerciseDetailsLine(title, value, modifier, titleWeight, valueWeight, p1, c_2.W(changed or 1), default)
    }
}
