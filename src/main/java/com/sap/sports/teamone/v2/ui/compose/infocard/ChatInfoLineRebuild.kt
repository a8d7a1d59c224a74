/*
 * Holds the arguments of a ChatInfoLine call so the same invocation can be replayed later with
 * whatever composer is supplied.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.c_2

internal class ChatInfoLineRebuild(
    private val lastConversationTime: Y_2<String?>,
    private val elevation: Float,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (i_2, Int) -> Unit {
    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        // The changed argument is ignored; the stored changed flags get bit 0 set before passing
        // through c_2.W, while default flags pass unchanged.
        ChatInfoLine(
            lastConversationTime = lastConversationTime,
            elevation = elevation,
            onClick = onClick,
            composer = composer,
            changedFlags = c_2.W(changedFlags or 0b1),
            defaultFlags = defaultFlags
        )
    }
}
