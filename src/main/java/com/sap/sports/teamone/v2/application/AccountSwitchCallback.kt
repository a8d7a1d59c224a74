/*
 * Finishes a room list sync by opening one room. On success it checks that roomId is set and that
 * the account's repository has that room, then opens it through RoomCardState. Otherwise it shows
 * the same failure toast as onError.
 */
package com.sap.sports.teamone.v2.application

import android.app.Activity
import app.account.AccountRecord
import com.sap.sports.teamone.v2.room.Room
import app.core.AppBootstrap
import app.room.RoomRepository
import app.task.TaskListener

class AccountSwitchCallback(private val activity: Activity, private val account: AccountRecord, private val roomId: String?, private val replace: Boolean) :
    TaskListener {
    override fun onStart2() {
    }

    override fun onError(ignored: Exception) {
        AppBootstrap.showToast(R.string.error_process_community_message_failed)
    }

    override fun onSuccess(data: Any?) {
        val rooms = data as List<Room>?
        // A lookup that names no room, or a room that the synced list lacks, opens nothing.
        if (roomId == null || RoomRepository.forAccount(account).findRoom(roomId) == null) return onError(IllegalStateException("Room not found: $roomId"))
        // The replace flag given at construction is passed on unchanged.
        RoomCardState.openRoom(activity,account.accountId,roomId,replace)
    }
}
