/*
 * Fills the dialog with RoomDetailsCard, passing room, image, defaultImage, memberCount,
 * lastConversationTime, chatClick and onDismiss through unchanged. The card's delete slot gets a
 * ShowDeleteWarningAction over the shared showDeleteWarning flag rather than a caller-supplied
 * delete handler, so invoking that callback only sets the flag to true. HideDeleteWarningAction
 * and DeleteConfirmAction are the callbacks that set the flag back to false.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.h
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2

internal class RoomInfoCardDialogBody(
    private val room: Y_2,
    private val image: Y_2,
    private val defaultImage: H_2,
    private val memberCount: W,
    private val lastConversationTime: Y_2,
    private val chatClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showDeleteWarning: Y_2
) : (i_2, Int) -> Unit {
    public override fun invoke(
        composer: i_2,
        flags: Int
    ) {
        if ((flags and 11) != 2 || !(composer as m_2).x()) {
            val currentComposer = composer as m_2
            currentComposer.Q(766483607)
            // Remembered so the same callback instance survives recomposition
            var rememberedValue: Any? = currentComposer.G()
            if (rememberedValue === h.a) {
                rememberedValue = ShowDeleteWarningAction(showDeleteWarning)
                currentComposer.a0(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onDeleteClick = rememberedValue as () -> Unit
            currentComposer.p(false)
            RoomDetailsCard(room, image, defaultImage, memberCount, lastConversationTime, onDeleteClick, chatClick, onDismiss, currentComposer, 197120, 0)
        } else {
            (composer as m_2).L()
        }
    }
}
