/*
 * Closes the info card and then opens the room it shows in the feed screen. Nothing opens when no
 * room is set.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountRecord
import android.app.Activity

class ShowRoomInfoOpenAction(
    private val activity: Activity,
    private val account: AccountRecord,
    private val newMessage: Boolean
) : () -> Unit {
    override fun invoke() {
        RoomCardState.showInfo.value = false
        RoomCardState.roomState.value?.let {
            RoomCardState.openRoom(activity, account.accountId, it.roomId, newMessage)
        }
    }
}
