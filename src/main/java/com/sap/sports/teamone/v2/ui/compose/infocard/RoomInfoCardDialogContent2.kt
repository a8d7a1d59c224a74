/*
 * Holds every argument of one RoomInfoCardDialog call and replays that call on invoke, using the
 * composer passed in rather than any stored one.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2

internal class RoomInfoCardDialogContent2(
    private val showDialog: Boolean,
    private val lastConversationTime: Y_2,
    private val room: Y_2,
    private val memberCount: W,
    private val chatClick: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val image: Y_2,
    private val defaultImage: H_2,
    private val onDismiss: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : (i_2, Int) -> Unit {
    public override fun invoke(
        composer: i_2,
        flags: Int
    ) {
        // Only composer comes from invoke, and flags is unused. defaultFlags is forwarded
        // unchanged, while changedFlags or 1 sets bit 0 before c_2.W, so 6 turns into 7.
        RoomInfoCardDialog(
            showDialog,
            lastConversationTime,
            room,
            memberCount,
            chatClick,
            onDeleteClick,
            image,
            defaultImage,
            onDismiss,
            composer,
            c_2.W(changedFlags or 1),
            defaultFlags
        )
    }
}
