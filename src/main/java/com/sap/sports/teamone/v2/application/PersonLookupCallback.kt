/*
 * Receives the room id found by a person lookup and starts a room list sync. That sync's
 * AccountSwitchCallback then opens the room and gets openAfter as its replace flag. A failed
 * lookup shows an error toast.
 */
package com.sap.sports.teamone.v2.application

import android.app.Activity
import app.account.AccountRecord
import app.core.AppBootstrap
import app.roomlist.RoomListSyncTask
import app.task.TaskListener

class PersonLookupCallback(val account: AccountRecord,val activity: Activity,val openAfter:Boolean) :
    TaskListener {
    override fun onStart2() {
    }

    override fun onError(ignored: Exception) {
        AppBootstrap.showToast(R.string.error_process_community_message_failed)
    }

    override fun onSuccess(data: Any?) {
        val roomId = data as String?
        val completionListener = AccountSwitchCallback(activity,account, roomId, openAfter)
        RoomListSyncTask(account, completionListener).schedule(4)

    }
}
