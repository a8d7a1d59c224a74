/*
 * Closes the info card. The member count it checks is the one stored when the card was shown and
 * is not loaded again here.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountRecord
import app.sync3.SyncHelper

class ShowRoomInfoTrackAction(private val account: AccountRecord) : () -> Unit {
    override fun invoke() {
        RoomCardState.showInfo.value = false
        val room = RoomCardState.roomState.value
        room?.let {
            // A private room with fewer than two members is removed
            if (it.isPrivate() && RoomCardState.memberCountState.intValue < 2) {
                SyncHelper.putObject(account, it.persistenceType, it.objectId, null)
            }
        }
    }
}
