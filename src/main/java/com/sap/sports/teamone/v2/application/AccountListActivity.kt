/*
 * Shows the active accounts in a Compose screen and lets the user switch to one of them or add a
 * new one. onCreate reads an optional accountId extra to pick the selected account, and that
 * account decides the title and whether switching is enabled. The account list and the offline
 * flag are Compose state, so replacing their values in onStart or handleIntent redraws the screen.
 * Broadcasts for the actions named in createActionFilters reach handleIntent, which reloads the
 * sorted list on account changes and refreshes the offline flag on every broadcast it handles.
 */
package com.sap.sports.teamone.v2.application

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.account.AccountCache
import app.account.AccountRecord
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.sap.sports.teamone.base.logon.NavigationActivity
import com.sap.sports.teamone.v2.ui.compose.account.AccountListScreen
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel
import app.sync.SyncManagerBase
import app.sync3.SyncHelper
import app.util.BitmapUtils
import java.util.Collections
import java.util.HashSet

class AccountListActivity : BaseActivity() {
    /**
     * Set only in onCreate; it is null when no accountId extra was passed or when the cache has no
     * account with that id.
     */
    private var selectedAccount: AccountRecord? = null

    /**
     * Starts with the unsorted active accounts; onStart replaces it with a sorted list.
     */
    private val accountList = mutableStateOf<List<AccountRecord>>(AccountCache.instance.active() as List<AccountRecord>)

    /**
     * The inverse of the sync monitor's online flag, re-read on every broadcast that handleIntent
     * receives.
     */
    private val offline = mutableStateOf(!SyncManagerBase.monitor.online)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val accountId = intent.getStringExtra("accountId")
        selectedAccount = if (accountId == null) null else AccountCache.instance.findById(accountId) as AccountRecord?

        setContent {
            // With no selected account the title offers a new account; otherwise it offers a
            // switch.
            supportActionBar?.setTitle(
                if (selectedAccount == null) LocalContext.current.getString(R.string.title_account_new) else LocalContext.current.getString(R.string.title_account_switch)
            )
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayShowCustomEnabled(false)
            // An elevation of 4 dp, converted to pixels.
            supportActionBar?.setElevation(BitmapUtils.dpToPx(4).toFloat())
            supportActionBar?.show()
            AppCompatTheme {
                // Padding by the union of the status bar and navigation bar insets keeps the list
                // clear of both system bars.
                Box(modifier = Modifier.fillMaxSize().padding(WindowInsets.statusBars.union(WindowInsets.navigationBars).asPaddingValues())) {
                    // accountList is passed as the state object itself, so later value changes
                    // reach the screen, while offline is read here as a value. Switching is
                    // enabled only when an account was selected.
                    AccountListScreen(selectedAccount = selectedAccount, accountList = accountList, offline = offline.value, switchEnabled = selectedAccount != null, onSwitch = ::switchToAccount)
                }
            }
        }
    }

    /* opens the chosen account, or the logon for a new account when none was chosen */
    private fun switchToAccount(account: AccountRecord?) {
        if (account != null) {
            // Drops the shared event list model before the app restarts for the chosen account.
            EventListModel.sharedInstance = null
            // Sets the chosen account's state in the cache to 0 before the restart.
            AccountCache.instance.changeState(account, 0)
            NavigationActivity.restartAppForAccount("navigation", this, account)
        }
        else {
            // With no account passed, the logon opens for the selected account's id, server and
            // user name; with no selected account nothing happens.
            val account = selectedAccount
            if (account == null) return
            NavigationActivity.navigateToLogon(this, "new", account.accountId, account.serverUrl, account.username, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button only closes this screen.
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        /* reload the accounts, sorted */
        val accounts = AccountCache.instance.active() as ArrayList<AccountRecord>
        // Sorting uses the natural order of AccountRecord; lists with zero or one entry are left
        // as they are.
        if (accounts.size > 1) Collections.sort(accounts)
        accountList.value = accounts
    }

    override fun handleIntent(intent: Intent) {
        SyncHelper.logBroadcast(AccountListActivity::class.java, "received broadcast", intent)

        // Only broadcasts with a valid reason and the "account" action reload the list; the
        // offline flag below is updated either way.
        if (SyncHelper.hasValidReason(intent)) {
            if (intent.action == "account") {
                /* reload the accounts, sorted */
                val accounts = AccountCache.instance.active() as ArrayList<AccountRecord>
                if (accounts.size > 1) Collections.sort(accounts)
                accountList.value = accounts
            }
        }

        offline.value = !SyncManagerBase.monitor.online
    }

    override fun createActionFilters(): HashSet<String> {
        // Only broadcasts for these two actions are passed to handleIntent.
        return HashSet(listOf("network", "account"))
    }

    companion object{
        const val NO_FLAGS: Int = 0x00000000
    }
}
