/*
 * Keeps the arguments of one ChatInfoContent call. When invoked with a Composer, it calls
 * ChatInfoContent again with those same values and the given holder. The incoming Int is never
 * read.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import org.joda.time.DateTime

/**
 * Recomposer that replays [ChatInfoContent].
 */
class ChatInfoContentRecomposer(
    private val lastConversationTime: MutableState<DateTime?>,
    private val labelTextId: Int,
    private val emptyContentTextId: Int,
    private val changed: Int,
    private val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        holder: Composer,
        i: Int
    ) {
        // The stored changed flags are ORed with 1 before going through c_2.W, so bit 0 is always
        // set (4 becomes 5). Defaults are passed through unchanged.
        ChatInfoContent(
            this.lastConversationTime,
            this.labelTextId,
            this.emptyContentTextId,
            holder,
            androidx.compose.runtime.c_2.W(this.changed or 1),
            this.defaults
        )
    }
}
