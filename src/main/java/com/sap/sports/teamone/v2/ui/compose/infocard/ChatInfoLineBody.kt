/*
 * Composable lambda that renders a chat info line by passing the held last conversation time, with
 * two fixed resource numbers, to ChatInfoContent.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2

internal class ChatInfoLineBody(
    private val lastConversationTime: Y_2<String?>,
) : (i_2, Int) -> Unit {
    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        when {
            // Drawing is replaced by L() only when bit 1 alone of bits 0, 1 and 3 of changed is
            // set and x() is true.
            changed.and(0xb) == 2 && (composer as m_2).x() -> {
                (composer as m_2).L()
            }
            else -> {
                ChatInfoContent(
                    lastConversationTime,
                    2131951998,
                    2131952317,
                    composer,
                    0b110110000,
                    0b0
                )
            }
        }
    }
}
