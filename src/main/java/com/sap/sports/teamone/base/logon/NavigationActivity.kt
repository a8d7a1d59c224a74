/*
 * Routes every launch of the app to LogonActivity and finishes itself, so it never stays on
 * screen. onCreate and onNewIntent both call route, which copies all extras of the incoming intent
 * onto an intent for LogonActivity. The companion helpers are the way other screens get back here.
 * Each builds an intent for this activity with the extras accountId, reason, serverUrl or
 * userName, and route then passes those extras on to the logon.
 */
package com.sap.sports.teamone.base.logon

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.account.AccountRecord
import app.core.AppBootstrap
import app.sync.SyncManagerBase
import app.util.Logger

/**
 * Launcher and routing activity. Every start of the app, every notification tap (extras accountId,
 * notificationId, reason) and every restart for an account arrives here; the intent's extras are
 * handed on to LogonActivity, which logs on and opens the account, and this activity finishes.
 */
class NavigationActivity : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every create, before the intent is routed.
        AppBootstrap.initialize(this)
        route(intent)
        // Finishing right after startActivity leaves LogonActivity on top and takes this activity
        // out of the back stack.
        finish()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        route(intent)
        finish()
    }

    fun route(intent: Intent?) {
        val logon = Intent(this, LogonActivity::class.java)
        val extras = intent?.extras
        // A plain launcher start carries no extras, so LogonActivity gets none and the log below
        // reads "reason null".
        if (extras != null) logon.putExtras(extras)
        Logger.info(javaClass, "Routing to logon, reason " + logon.getStringExtra("reason"))
        // An existing logon screen is brought to front and receives the intent in onNewIntent.
        logon.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(logon)
    }

    companion object {
        /**
         * Restarts the app's screens for the account: the task is cleared and the logon runs again
         * for it. The activity may be null, the application context is used then.
         */
        @JvmStatic
        fun restartAppForAccount(reason: String?, activity: Activity?, account: AccountRecord?) {
            // Without an activity the application context starts the screen;
            // FLAG_ACTIVITY_NEW_TASK below is what Android requires for that.
            val context: Context = activity ?: SyncManagerBase.appContext
            val intent = Intent(context, NavigationActivity::class.java)
            if (account != null) intent.putExtra("accountId", account.accountId)
            if (reason != null) intent.putExtra("reason", reason)
            // CLEAR_TASK, which only works together with NEW_TASK, removes every activity of the
            // existing task, so the logon starts on an empty stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        /**
         * Opens the logon for the account (reason "password" asks for its credentials, "navigation"
         * opens it again) on top of the current screens.
         */
        @JvmStatic
        fun start(reason: String?, activity: Activity, account: AccountRecord?) {
            // No flags are set, so the new screen is stacked on the caller's task and Back returns
            // to the caller.
            val intent = Intent(activity, NavigationActivity::class.java)
            if (account != null) intent.putExtra("accountId", account.accountId)
            if (reason != null) intent.putExtra("reason", reason)
            activity.startActivity(intent)
        }

        /**
         * Opens the logon form prefilled with server and user name (reason "new" for another
         * account); the calling activity is finished when finishCaller is set.
         */
        @JvmStatic
        fun navigateToLogon(
            activity: Activity,
            reason: String?,
            accountId: String?,
            serverUrl: String?,
            userName: String?,
            finishCaller: Boolean
        ) {
            val intent = Intent(activity, NavigationActivity::class.java)
            if (reason != null) intent.putExtra("reason", reason)
            if (accountId != null) intent.putExtra("accountId", accountId)
            if (serverUrl != null) intent.putExtra("serverUrl", serverUrl)
            if (userName != null) intent.putExtra("userName", userName)
            activity.startActivity(intent)
            // The caller is finished only after startActivity has been called, so the new screen
            // is already requested.
            if (finishCaller) activity.finish()
        }

        /**
         * Opens the feed of a room of the account, scrolled to the feed item when one is given.
         * The room feed screen is named, as it is not part of this package.
         */
        @JvmStatic
        fun navigateToRoomFeed(activity: Activity, accountId: String?, roomId: String?, feedId: String?) {
            val intent = Intent()
            // The target is named by class name, so renaming that class breaks this only at
            // runtime, when startActivity throws ActivityNotFoundException.
            intent.component = ComponentName(activity, "com.sap.sports.teamone.v2.application.RoomFeedActivity")
            // accountId and roomId are always put, even when null; only feedId is left out when
            // absent.
            intent.putExtra("accountId", accountId)
            intent.putExtra("roomId", roomId)
            if (feedId != null) intent.putExtra("feedId", feedId)
            activity.startActivity(intent)
        }
    }
}
