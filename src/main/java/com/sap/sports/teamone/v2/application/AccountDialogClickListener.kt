package com.sap.sports.teamone.v2.application

import app.account.AccountCache
import app.account.AccountRecord
import android.content.DialogInterface
import com.sap.sports.teamone.base.logon.NavigationActivity
import app.core.AppBootstrap
import app.account.server.Account2
import storage.AccountStorage
import app.roomlist.RoomListSyncTask
import app.calendar.AccountUtils
import app.feed.SyncTask
import com.sap.sports.mobile.android.util.StreamUtil

/**
 * When kind is 0, the account's local data is cleared and the account synced again. Any other
 * kind disables the account and removes it from storage.
 */
class AccountDialogClickListener(val activity: AccountDetailsActivity, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                val details = activity
                AppBootstrap.showToast(R.string.account_reactivated)
                val cache = AccountCache.instance
                // accountState.value is force-unwrapped here, so the dialog must only be shown
                // while an account is loaded.
                val account = details.accountState.value!! as Account2
                // Temporarily raise the state so the account gets persisted, then restore it
                synchronized(cache) {
                    val previousState = account.state
                    // Only states below 100 are raised. A state at or above 100 is persisted
                    // unchanged.
                    if (previousState < 100)
                        account.state = 100
                    // The account's local data goes as "Delete local data" wipes it for all
                    // accounts: its tasks and work end, its stores and files are removed, and the
                    // account is set up again on empty stores.
                    account.release()
                    StreamUtil.wipeDirectory(account.accountDir)
                    account.persistenceObjects.clear()
                    account.initialize()
                    cache.update(account)
                    if (account.state != previousState)
                        account.state = previousState
                }
                // The sync starts after persisting, outside the lock, so the sync is not run while
                // the cache is held.
                RoomListSyncTask(details.accountState.value!! as AccountRecord, null).schedule(4.toByte())
            }
            else -> {
                val details = activity
                (details.accountState.value!! as AccountRecord).release()
                AppBootstrap.showToast(R.string.account_disabled)
                val cache = AccountCache.instance
                val account = details.accountState.value!! as Account2
                synchronized(cache) {
                    // The state is set through the cache while it is locked, instead of being
                    // assigned on the account directly.
                    cache.changeState(account, 500)
                }
                AccountStorage.delete((details.accountState.value!! as AccountRecord).accountId)
                // If the disabled account is the one currently in use, the app restarts on the
                // most recently used account. Otherwise it syncs and simply closes this screen.
                if ((details.accountState.value!! as AccountRecord).accountId == details.account.accountId)
                    // With no account left, the restart opens the logon form.
                    NavigationActivity.restartAppForAccount("navigation", details, AccountCache.instance.mostRecent() as AccountRecord?)
                else {
                    SyncTask(0).start()
                    details.finish()
                }
            }
        }
    }

}
