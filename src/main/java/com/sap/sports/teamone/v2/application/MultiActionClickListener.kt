/*
 * Handles dialog button presses for several screens, choosing the action by kind and casting
 * target to the matching type, so each kind only works with its own target type. The actions are
 * clearing or removing sync errors, ending a share, leaving a room, hiding the keyboard,
 * unchecking a switch and sending a recorded audio message.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountCache
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.preference.SwitchPreference
import app.sync.SyncManagerBase
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.feed.ui.AttachmentOwner
import app.account.server.Account2
import app.sync3.ErrorLog
import app.sync3.SyncHelper

class MultiActionClickListener(val target: Any, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val source = target
        when (kind) {
            0 -> {
                val eta = source as ErrorListActivity
                // Each active account's error log is saved empty (null) before the error list
                // screen closes.
                for (entry in AccountCache.instance.active()) {
                    val account = entry as Account2
                    (SyncHelper.getOrCreatePersistenceObject(account, "Error") as ErrorLog).save(null)
                }
                eta.onBackPressedDispatcher.onBackPressed()
            }
            1 -> {
                // The row is removed using its current adapter position and the error it shows.
                val holder = source as ErrorHolder
                (holder.adapter.host as ErrorListActivity).removeError(holder.adapterPosition, holder.error)
            }
            2 -> {
                val msa = source as MediaSlideActivity
                msa.shareInProgress.set(false)
            }
            3 -> {
                val adapter = (source as MemberViewHolder).adapter as MultiTypeAdapter
                val roomActivity = adapter.host as RoomDetailsActivity
                // The receiver is unregistered before the room object is cleared, so broadcasts
                // stop reaching this screen before it leaves.
                LocalBroadcastManager.getInstance(roomActivity).unregisterReceiver(roomActivity.receiver)
                SyncHelper.putObject(roomActivity.account, roomActivity.room.persistenceType, roomActivity.room.objectId, null)
                val intent = Intent(roomActivity, StartActivity::class.java).putExtra("accountId", roomActivity.account.accountId)
                // CLEAR_TOP returns to an existing start screen and drops the screens above it,
                // including the room details.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                roomActivity.startActivity(intent)
            }
            4 -> SyncManagerBase.inputMethodManager.hideSoftInputFromWindow((source as View).windowToken, 0)
            5 -> (source as SwitchPreference).isChecked = false
            else -> {
                val owner = source as AttachmentOwner
                owner.sendAudioMessage()
            }
        }
    }

}
