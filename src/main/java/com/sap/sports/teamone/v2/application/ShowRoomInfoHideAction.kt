/*
 * Closes the room info card by clearing its shared visibility flag.
 */
package com.sap.sports.teamone.v2.application

object ShowRoomInfoHideAction : () -> Unit {
    override fun invoke() {
        RoomCardState.showInfo.value = false
    }
}
