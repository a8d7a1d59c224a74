/*
 * Replays BirthYearInfoContent with the captured Y_2 and changed value, taking a new i_2 each time
 * it runs.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import kotlin.jvm.internal.Lambda

internal class BirthYearInfoContentLambda(
    private val birthYear: Y_2,
    private val changed: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        // Bit 0 of changed is forced on, so 6 becomes 7.
        BirthYearInfoContent(birthYear, p1, c_2.W(changed or 1))
    }
}
