/*
 * Replays BirthdayInfoContent with the stored Y_2 and changed value whenever it is invoked with a
 * new i_2.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import kotlin.jvm.internal.Lambda

internal class BirthdayInfoContentLambda(
    private val birthday: Y_2,
    private val changed: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        // changed or 1 turns 4 into 5 and leaves 5 as 5.
        BirthdayInfoContent(birthday, p1, c_2.W(changed or 1))
    }
}
