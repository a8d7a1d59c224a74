/*
 * Handles a dialog button click by running one of several destructive actions, chosen by
 * actionType, with target and argument cast to the types that branch expects. Branch 0 deletes a
 * feed item's attachment content and downloads it again according to the automatic download
 * preference. Branch 1 deletes a room's attachment content and removes the room. Branch 2 removes
 * a feed object, saves a copy of it again if it is not local, and refreshes the feed. Branch 3
 * wipes persisted data and files while keeping each account's stored version. Any other value
 * deletes one attachment shown in an adapter.
 */
package app.feed

import android.content.DialogInterface
import android.preference.PreferenceManager

import androidx.preference.SwitchPreference

import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.application.MultiTypeAdapter2
import com.sap.sports.teamone.v2.application.RoomDetailsActivity
import com.sap.sports.teamone.v2.application.RoomFeedActivity
import com.sap.sports.teamone.v2.application.fragment.SettingsFragment
import com.sap.sports.teamone.v2.feed.FeedItem
import com.sap.sports.teamone.v2.feed.FeedItemAttachment

import java.util.HashMap
import java.util.LinkedList

import app.account.AccountCache
import app.account.AccountRecord
import app.sync.SyncManagerBase
import app.util.Logger
import app.account.server.Account2
import app.task.NetworkTask
import app.core.AppBootstrap
import app.feed.media.AttachmentHelper
import app.feed.ui.AttachmentOwner
import app.feed.ui.AttachmentRegistry
import app.feed.ui.AttachmentViewHolder
import app.feed.ui.ContentCallback
import app.feed.ui.FeedCacheEntry
import app.feed.ui.FeedMessageSync
import app.roomlist.RoomListSyncTask
import storage.FileStore
import app.sync3.SyncHelper

/**
 * target and argument carry no type; a value of the wrong type for the chosen actionType fails
 * with ClassCastException, and a null one fails on the first non-null assertion.
 */
class FeedActionListener(
    val actionType: Int,
    val target: Any?,
    val argument: Any?,
) :
    DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked (e.g. [DialogInterface.BUTTON1]) or the position
     * of the item clicked.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Neither dialog nor which is read, so every button that uses this listener runs the same
        // branch.
        when (actionType) {
            0 -> {
                val feedItemLocal =
                    target as FeedItem?
                val accountRecord = argument as AccountRecord?
                if (feedItemLocal!!.attachments != null) {
                    for (feedItemAttachment in feedItemLocal.attachments!!) {
                        // Content of every attachment is deleted before the broadcast below, so
                        // listeners see the emptied state first.
                        feedItemAttachment.deleteContent(accountRecord, true)
                    }
                }
                SyncHelper.sendFileBroadcast(accountRecord!!.accountId, feedItemLocal.roomId, feedItemLocal.feedId, null)
                // A deleted feed item keeps its content cleared; downloads start again only for
                // items still present.
                if (!feedItemLocal.isDeleted) {
                    if (feedItemLocal.attachments != null && !feedItemLocal.attachments!!.isEmpty()) {
                        val automaticDownload: String? =
                            PreferenceManager.getDefaultSharedPreferences(
                                SyncManagerBase.appContext,
                            ).getString(
                                "prefAutomaticDownload",
                                "0",
                            )
                        // A missing preference falls back to "0", which gives mode 1; any other
                        // stored value gives mode 3.
                        val mode = if ("0" == automaticDownload) 1 else 3
                        val uuidList = LinkedList<FeedItemAttachment>()
                        for (feedItemAttachment2 in feedItemLocal.attachments!!) {
                            // collectDownloads fills uuidList from each attachment according to
                            // the mode, and an empty result skips both download calls.
                            FeedMessageSync.collectDownloads(
                                accountRecord,
                                mode,
                                uuidList,
                                feedItemAttachment2,
                            )
                        }
                        if (!uuidList.isEmpty()) {
                            AttachmentHelper.downloadAttachments(
                                accountRecord,
                                0.toByte(),
                                uuidList,
                                mode,
                                ContentCallback(0, accountRecord, null),
                            )
                            // The same list and mode-free byte flag go to both download paths
                            // after the attachment download has been started.
                            FeedMessageSync.downloadFileAttachments(accountRecord, 0.toByte(), uuidList)
                        }
                    }
                }
            }

            1 -> {
                val roomDetailsActivity =
                    target as RoomDetailsActivity?
                val accountRecord2 = roomDetailsActivity!!.account
                val list = argument as LinkedList<FeedItemAttachment?>?
                for (feedItemAttachment3 in list!!) {
                    // Metadata is released before content is deleted, and deleteContent gets false
                    // here, unlike the single-item branches.
                    feedItemAttachment3!!.releaseContentMetadata(accountRecord2)
                    feedItemAttachment3.deleteContent(accountRecord2, false)
                }
                // A null feed id makes the broadcast cover the whole room instead of one item.
                SyncHelper.sendFileBroadcast(roomDetailsActivity.account.accountId, roomDetailsActivity.roomId, null, null)
                RoomListSyncTask.removeRoom(roomDetailsActivity.account, roomDetailsActivity.room)
            }

            2 -> {
                val roomFeedActivity =
                    target as RoomFeedActivity?
                val feedCacheEntry =
                    FeedCacheEntry.forRoom(
                        roomFeedActivity!!.account,
                        roomFeedActivity.roomId,
                    )
                // argument is the feed id: it is passed to the removal and then used to search the
                // loaded cache list.
                SyncHelper.removeObject(
                    roomFeedActivity.account,
                    feedCacheEntry.key,
                    argument as String?,
                )
                var feedItem2: FeedItem? = null
                if (argument != null) {
                    val list2 = feedCacheEntry.load() as MutableList<FeedItem?>?
                    if (list2 != null) {
                        for (element in list2) {
                            val feedItem3 = element as FeedItem
                            // Only the first item whose feedId equals argument is kept; with no
                            // match, nothing is saved again.
                            if (argument == feedItem3.feedId) {
                                feedItem2 = feedItem3
                                break
                            }
                        }
                    }
                }
                // Local items are not saved again; a non-local match is saved as a new FeedItem
                // built from it.
                if (feedItem2 != null && !feedItem2.isLocal) {
                    SyncHelper.saveObject(
                        roomFeedActivity.account,
                        FeedItem(feedItem2),
                    )
                }
                roomFeedActivity.refreshFeed()
            }

            3 -> {
                val settingsFragment =
                    target as SettingsFragment
                val switchPreference = argument as SwitchPreference?
                AppBootstrap.showToast(R.string.wipe_started)
                val accountCache =
                    AccountCache.instance
                // The cache lock is held from the snapshot of accounts until the cache is rebuilt,
                // so the whole wipe and rewrite runs as one step for other code that takes this
                // lock.
                synchronized(
                    accountCache,
                ) {
                    // Wipe the persisted data, then store each account again with its previous version
                    val list3 =
                        accountCache.all()
                    // Versions are recorded before the bump below, so the rewrite restores them;
                    // for example, an active account at version 42 is raised to 100 and later
                    // written back as 42. Accounts with the same id collapse to the last version
                    // seen.
                    val hashMap = HashMap<Any?, Any?>()
                    for (element in list3) {
                        val account2 =
                            element as Account2?
                        hashMap.put(
                            account2!!.accountId,
                            account2.dbVersion,
                        )
                    }
                    val list4 =
                        accountCache.active() as List<Account2>
                    for (account3 in list4) {
                        // Only active accounts are raised, and only those below 100.
                        if (account3.dbVersion < 100) {
                            account3.dbVersion = 100
                        }
                    }
                    NetworkTask.cancelByKey(null)
                    for (account4 in list4) {
                        // Active accounts are released after network tasks are cancelled and
                        // before their files are wiped.
                        account4.release()
                    }
                    (accountCache.secondary as FileStore).clear()
                    SyncManagerBase.monitor.evictCaches(4)
                    StreamUtil.wipeDirectory(SyncManagerBase.appContext.filesDir)
                    StreamUtil.wipeDirectory(SyncManagerBase.appContext.cacheDir)
                    // Every account from the snapshot is rewritten into the cleared secondary
                    // store, so accounts survive the wipe of filesDir and cacheDir.
                    for (element in list3) {
                        val account5 =
                            element as Account2?
                        account5!!.dbVersion =
                            hashMap.get(account5.accountId) as Int
                        (accountCache.secondary as FileStore).write(
                            account5,
                            account5.accountId,
                        )
                    }
                    Logger.info(
                        AccountCache::class.java,
                        "Global persistence refreshed",
                    )
                    // The lock is re-entrant, so taking it again while it is already held does not
                    // block. The cache is loaded again from the rewritten store and publishes itself
                    // as the instance.
                    synchronized(
                        accountCache,
                    ) {
                        AccountCache(0)
                    }
                }
                // This runs after the lock is released and works on the rebuilt cache instance.
                settingsFragment.refreshPreferences()
                val hostActivity = settingsFragment.activity
                // If the host intent names no account that is in the cache, no room list sync is
                // scheduled.
                val accountId = hostActivity.intent.getStringExtra("accountId")
                val accountRecord3 =
                    AccountCache.instance.findById(
                        accountId,
                    ) as AccountRecord?
                if (accountRecord3 != null) {
                    RoomListSyncTask(accountRecord3).schedule(4.toByte())
                }
                // The switch is always reset to unchecked after the wipe, whether or not a sync
                // was scheduled.
                switchPreference!!.isChecked = false
            }

            else -> {
                val multiTypeAdapter2 =
                    target as MultiTypeAdapter2
                val attachmentViewHolder =
                    argument as AttachmentViewHolder?
                val attachment = attachmentViewHolder!!.attachment!!
                val owner = multiTypeAdapter2.mOwner as AttachmentOwner
                attachment.deleteContent(
                    owner.account,
                    true,
                )
                // The attachment leaves the registry after its content is deleted, and the owner's
                // indicator and attachment views are refreshed after the adapter is notified.
                AttachmentRegistry.attachments.remove(
                    attachment,
                )
                multiTypeAdapter2.notifyDataSetChanged()
                owner.updateStateIndicator()
                owner.updateAttachmentViews()
            }
        }
    }
}
