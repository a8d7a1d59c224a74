/*
 * Handles long presses for several screens, choosing the action by kind and casting target to the
 * type that action needs, so each kind only works with its matching target. Kinds 0 and 2 open a
 * delete dialog for a feed item, and kind 1 opens the account details screen. Any other kind
 * starts audio recording, or first asks for the permission it needs.
 */
package com.sap.sports.teamone.v2.application

import android.content.Intent
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import app.feed.ui.AbstractFeedItemHolder
import app.feed.ui.AttachmentOwner
import app.feed.CollectionUtils

class ActionLongClickListener(val target: Any, val kind: Int) : View.OnLongClickListener {

    /**
     * Every branch returns true, so the long press is consumed and no normal click follows it.
     */
    override fun onLongClick(view: View): Boolean {
        when (kind) {
            0 -> {
                val rfa = target as RoomFeedActivity
                CollectionUtils.showDeleteDialog(rfa, rfa.feedState.selectedItem, rfa.account)
                return true
            }
            1 -> {
                val sa = target as StartActivity
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                val intent = Intent(sa, AccountDetailsActivity::class.java)
                // Both extras carry the same account id.
                intent.putExtra("accountId", sa.account.accountId)
                intent.putExtra("target", sa.account.accountId)
                sa.startActivity(intent)
                return true
            }
            2 -> {
                val ih = target as AbstractFeedItemHolder
                CollectionUtils.showDeleteDialog(ih.itemView.rootView.context, ih.item, ih.adapter.session)
                return true
            }
            else -> {
                val ah = target as AttachmentOwner
                ah.prepareRequest()
                if (ah.needsPermission) {
                    // Newer platforms use a different permission set than legacy ones
                    if (Build.VERSION.SDK_INT > 30) {
                        ah.recordPermissionLauncher?.launch(ah.recordPermission)
                    } else {
                        // Only the older-platform branch sets pendingFlag; the newer branch leaves
                        // it as it was.
                        ah.pendingFlag = true
                        ah.storagePermissionLauncher?.launch(ah.storagePermission)
                    }
                } else {
                    ah.startRecording()
                }
                return true
            }
        }
    }

}
