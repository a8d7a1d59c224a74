/*
 * Replays a Button call from stored arguments with bit 0 of the changed flags forced on through
 * c_2.W. Button creates one from its resolved values and original flag words and stores it in its
 * scope's field d.
 */
package com.sap.sports.teamone.v2.ui.compose.reusable

import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.n_2

internal class ButtonRebuild(
    private val modifier: n_2?,
    private val text: String,
    private val iconId: Int?,
    private val action: () -> Unit,
    private val minSize: Float,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (i_2, Int) -> Unit {
    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        Button(
            modifier = modifier,
            text = text,
            iconId = iconId,
            action = action,
            minSize = minSize,
            composer = composer,
            changedFlags = c_2.W(changedFlags or 0b1),
            defaultFlags = defaultFlags
        )
    }
}
