/*
 * Captures every PersonHeader input, including the picClick callback and the showMe flag, and
 * replays PersonHeader with them each time it is invoked with a new i_2.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2
import kotlin.jvm.internal.Lambda

internal class PersonHeaderLambda3(
    private val image: Y_2,
    private val defaultImage: H_2,
    private val name: Y_2,
    private val mainAssignment: Y_2,
    private val botInfo: Y_2,
    private val showMe: Boolean,
    private val picClick: () -> Unit,
    private val changed: Int,
    private val defaultFlags: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        // picClick is handed over, not called here; defaultFlags passes as stored, while changed
        // gets bit 0 set, so 8 reaches c_2.W as 9.
        PersonHeader(
            image = image,
            defaultImage = defaultImage,
            name = name,
            mainAssignment = mainAssignment,
            botInfo = botInfo,
            showMe = showMe,
            picClick = picClick,
            composer = p1,
            changed = c_2.W(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
