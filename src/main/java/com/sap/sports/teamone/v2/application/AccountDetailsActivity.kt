/*
 * Shows one stored account's details on a Compose screen. From there the user can edit the
 * profile, change the password, pick teams, clear app data, delete the account or toggle calendar
 * sync. onCreate loads the account named by the "target" extra into accountState, reads its stored
 * version info and builds the UI, whose callbacks open links, start navigation screens or show
 * confirmation dialogs. handleIntent later refreshes accountState and offlineState, which
 * composition reads. A calendar toggle only records a pending change in calendarSyncChanged, which
 * onStop applies to the calendar account and then clears.
 */
package com.sap.sports.teamone.v2.application

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.sap.sports.teamone.R
import com.sap.sports.teamone.base.api.VersionInfo
import com.sap.sports.teamone.base.logon.NavigationActivity
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker
import com.sap.sports.teamone.v2.ui.compose.account.accountDetails
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel
import app.account.AccountCache
import app.account.AccountRecord
import app.calendar.AccountUtils
import app.feed.ImageLoader
import app.account.server.NavigationHolder
import app.sync.SyncManagerBase
import app.sync3.SyncHelper
import app.util.BitmapUtils

class AccountDetailsActivity : BaseAccountActivity() {

    companion object {
        const val NO_FLAGS = 0
    }
    /**
     * True only while the on-screen calendar switch differs from the persisted sync setting.
     * Toggling twice sets it back to false, so onStop does nothing.
     */
    var calendarSyncChanged = false
    /**
     * Referential equality makes any new AccountRecord instance count as a change and trigger
     * recomposition, even if it compares equal to the old one.
     */
    val accountState = mutableStateOf<AccountRecord?>(null, referentialEqualityPolicy())
    /**
     * Starts from the monitor's current state and is refreshed on every handled intent.
     */
    val offlineState = mutableStateOf(!SyncManagerBase.monitor.online, referentialEqualityPolicy())

    /**
     * Rejects an intent only when both an account is loaded and the intent carries an accountId,
     * and the two ids differ. With no account yet or no id extra, the intent is accepted.
     */
    override fun isForAccount(intent: Intent): Boolean {
        val state = accountState.value
        val id: String? = intent.getStringExtra("accountId")
        if (state != null && id != null) {
            return state.accountId == id
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unknown "target" leaves the state null, and the `!!` uses below then throw.
        accountState.value = AccountCache.instance.findById(intent.getStringExtra("target")) as AccountRecord?
        val passwordChangeEnabled = NavigationHolder.instance.classifyServerUrl(account.serverUrlPrefix) == 3
        // Immediately invoked lambda that loads the persisted "version" object for this account.
        // It may yield null, and then the profile editing callback is not offered.
        val versionInfo = ({
            val value = accountState.value
            value!!
            (SyncHelper.getOrCreatePersistenceObject(
                value,
                "version"
            )?.load() as VersionInfo?)
        })()
        // Acts as an exclusive or: with sync enabled (true) and a pending change (true), the
        // switch starts at false, matching the user's unsaved choice.
        val hasCalendarAccount = AccountUtils.isCalendarSyncEnabled(accountState.value!!.accountId) != calendarSyncChanged
        setContent {
            // These action bar calls run inside composition, so they repeat on every
            // recomposition.
            supportActionBar?.setTitle(LocalContext.current.getString(R.string.tOne_account_details_title))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.show()
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setElevation(BitmapUtils.dpToPx(4).toFloat())
            // Fallback logo used whenever no tenant picture is available.
            val defaultLogoBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(LocalContext.current, R.drawable.feed_placeholder_bs)!!)
            AppCompatTheme {
                // Remembered across recompositions. Only the calendarSyncEnabled callback changes
                // it.
                var switchState by remember {
                    mutableStateOf(hasCalendarAccount)
                }
                // Holds the tenant logo. It must be non-null by the time accountDetails runs,
                // because that call dereferences it with `!!`.
                val logoState = remember<MutableState<Bitmap?>> { mutableStateOf(null, referentialEqualityPolicy()) }

                // Requested on each composition while the account has a tenant picture id.
                if (accountState.value!!.tenantPictureId != null) {
                    ImageLoader.loadComposeImage(accountState.value!!, accountState.value!!.tenantPictureId!!, logoState)
                }

                // Leaves a loaded picture in place only while the account still has a picture id.
                // A null logo, or a loaded logo without an id, is replaced by the default, so the
                // `!!` below always has a value.
                if (logoState.value != null) {
                    if (accountState.value!!.tenantPictureId == null) {
                        logoState.value = defaultLogoBitmap
                    }
                } else {
                    logoState.value = defaultLogoBitmap
                }

                // Yields null when the version info has no profile maintenance URL. Otherwise it
                // yields a callback that opens that URL for the account.
                fun editProfileFunction(): (() -> Unit)? =
                    if (versionInfo?.maintainPersonalDataFeatureUrl != null )
                        {
                        {
                            NavigationHolder.instance.openLink(
                                0,
                                accountState.value!!,
                                this,
                                versionInfo.maintainPersonalDataFeatureUrl
                            )
                        }
                    } else null

                // The account is read at click time, so a null account makes the click do nothing.
                @Composable
                fun toWelcome(): () -> Unit = {
                    accountState.value?.let {
                        NavigationHolder.instance.openLink(0, it,
                            this@AccountDetailsActivity, "/welcome")
                    }
                }

                // Returns the switch state only when the calendar feature is enabled and the
                // account has sync enabled or configured. Otherwise it returns null.
                @Composable
                fun calendarSynched(): Boolean? {
                    val state = accountState.value!!
                    if (AccountUtils.isEnabled() &&
                        (AccountUtils.isCalendarSyncEnabled(state.accountId) || AccountUtils.isCalendarConfigured(state.accountId) )
                    ) {
                        return switchState
                    }
                    return null
                }

                // passwordChangeEnabled is computed once in onCreate. When false, null is passed
                // instead of a callback.
                @Composable
                fun changePassword(): (() -> Unit)? = if (passwordChangeEnabled) {
                     {
                         NavigationActivity.start("password", this, accountState.value)
                    }
                } else null

                // Clears the shared event list model before starting the "navigation" screen for
                // this account.
                @Composable
                fun selectedTeams() = {
                    val record = accountState.value!!
                    EventListModel.sharedInstance = null
                    NavigationActivity.start("navigation", this, record)
                }

                Box(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
                    // The offline flag is true when either the account's own network failure or
                    // the global offline state is set. Clearing data and deleting the account each
                    // go through a yes/no dialog. Its positive button's listener gets kind 0 for
                    // clearing data and kind 1 for deletion, and "no" just dismisses. The calendar
                    // toggle flips switchState and recomputes calendarSyncChanged against the
                    // persisted setting, so nothing is written until onStop.
                    accountDetails(
                        accountState.value!!.tenantName,
                        accountState.value!!.personName,
                        accountState.value!!.username,
                        accountState.value!!.email,
                        accountState.value!!.serverUrl,
                        logoState.value!!.asImageBitmap(),
                        accountState.value!!.networkFailed || offlineState.value,
                        accountState.value!!.isLocked(),
                        calendarSynched(),
                        editProfileFunction(),
                        toWelcome(),
                        clearAppData = {
                            AlertDialog.Builder(ContextThemeWrapper(this@AccountDetailsActivity, R.style.Theme_MaterialComponents_Dialog_Alert))
                                .setTitle(R.string.tOne_dialog_title_confirm_app_data_deletion)
                                .setMessage(R.string.tOne_dialog_message_confirm_app_data_deletion)
                                .setPositiveButton(
                                    R.string.ais_yes,
                                    AccountDialogClickListener(activity = this@AccountDetailsActivity, kind = 0)
                                )
                                .setNegativeButton(
                                    R.string.ais_no,
                                    null
                                )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show()
                        },
                        deleteAccount = {
                            AlertDialog.Builder(ContextThemeWrapper(this@AccountDetailsActivity, R.style.Theme_MaterialComponents_Dialog_Alert))
                                .setTitle(R.string.tOne_account_title_confirm_deletion)
                                .setMessage(R.string.tOne_dialog_message_confirm_account_deletion)
                                .setPositiveButton(
                                    R.string.ais_yes,
                                    AccountDialogClickListener(activity = this@AccountDetailsActivity, kind = 1)
                                )
                                .setNegativeButton(
                                    R.string.ais_no,
                                    null
                                )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show()
                        },
                        changePassword(),
                        selectedTeams(),
                        calendarSyncEnabled = {
                            switchState = !switchState
                            calendarSyncChanged = (switchState != AccountUtils.isCalendarSyncEnabled(accountState.value!!.accountId))
                        }
                    )
                }
            }
        }
    }

    /**
     * Only "account" actions for this activity's account, with a valid sync reason, update the
     * record.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        if (isForAccount(intent)) {
            if (SyncHelper.hasValidReason(intent)) {
                val action = intent.action
                if (action != null) {
                    when(action) {
                        "account" -> {
                            val id = intent.getStringExtra("accountId")
                            if (id != null) {
                                val account = AccountCache.instance.findById(id)
                                // The cached record replaces the state only when it is not equal
                                // to the current one. The replacement may be null if the cache no
                                // longer has the id.
                                if (accountState.value == null) {
                                    accountState.value = account as AccountRecord?
                                } else {
                                    if (account != accountState.value) {
                                        accountState.value = account as AccountRecord?
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for every intent, even ones filtered out above.
        offlineState.value = !SyncManagerBase.monitor.online
    }

    /**
     * Applies a pending calendar toggle once the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        if (calendarSyncChanged) {
            val id = accountState.value!!.accountId
            // Sync currently enabled means the user switched it off. The calendar account is then
            // removed under the write lock, and a missing account is skipped.
            if (AccountUtils.isCalendarSyncEnabled(id)) {
                AccountUtils.lock.writeLock().lock()
                try {
                    AccountUtils.findAccount(id)?.let { AccountUtils.removeAccount(it) }
                } finally {
                    AccountUtils.lock.writeLock().unlock()
                }
            } else {
                // Otherwise the user switched sync on. It is enabled with the account's display
                // label, and the worker logs it.
                AccountUtils.enableCalendarSync(id, accountState.value!!.displayLabel)
                CalendarSyncWorker.logMessage(id)
            }
            // Reset so a later stop does not apply the same toggle again.
            calendarSyncChanged = false
        }
    }
}
