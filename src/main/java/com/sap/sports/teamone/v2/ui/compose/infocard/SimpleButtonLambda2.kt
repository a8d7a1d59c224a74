/*
 * Holds an icon name, click callback, k_2 colors, changed and defaultFlags, and each run hands
 * them back to SimpleButton with the received i_2.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.material.k_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import kotlin.jvm.internal.Lambda

/**
 * Calls [SimpleButton] again with the captured arguments.
 */
internal class SimpleButtonLambda2(
    private val iconRes: String,
    private val onClick: () -> Unit,
    private val buttonColors: k_2,
    private val changed: Int,
    private val defaultFlags: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        var localComposer = p1

        // changed reaches c_2.W with bit 0 set, so 10 arrives as 11.
        SimpleButton(
            iconRes = iconRes,
            onClick = onClick,
            buttonColors = buttonColors,
            composer = localComposer,
            changed = c_2.W(changed or 1),
            defaultFlags = defaultFlags
        )
    }

}
