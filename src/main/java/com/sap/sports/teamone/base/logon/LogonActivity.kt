/*
 * Drives the sign-in screen: onCreate builds the server, user name, password and code fields, and
 * each onResume passes a series of gates before acting on the intent. The gates are a
 * frequent-restart dialog, a secure-lock-screen check and a consent screen. The intent then
 * carries an OAuth callback, asks for a blank new logon, or names an account whose stored state
 * decides what is prefilled or started. doLogon starts either a password session task or a browser
 * redirect whose account waits in pendingAccount. logonState and the classified server URL drive
 * updateView, and completeLogon persists the account, schedules its sync work and opens the start
 * screen.
 */
package com.sap.sports.teamone.base.logon

import app.account.server.NavigationHolder
import app.account.server.Navigator

import app.session.PerformLogonTask

import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.WorkManagerImpl

import app.account.AccountCache
import app.account.AccountRecord
import app.account.AccountSetup
import app.calendar.AccountUtils
import app.calendar.CalendarGarbageCollector
import app.core.AppBootstrap
import app.session.SessionLogonTask
import app.feed.SyncTask
import app.feed.media.LoadCallback
import app.logon.ActionListener
import app.logon.BackPressedCallback
import app.logon.CredentialsListener
import app.logon.DialogClickListener
import app.logon.EndIconClickListener
import app.logon.LogonCallback
import app.logon.LogonTextWatcher
import app.media.LoginPersonTask
import app.lookup.VersionSyncTask
import app.task.NetworkTask
import app.util.BitmapUtils
import app.util.JsonUtils
import app.sync.SyncManagerBase
import app.util.Logger
import app.util2.IconFactory

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sap.sports.mobile.android.network.ex.ProcessingException
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.AccountListActivity
import com.sap.sports.teamone.v2.application.ConsentViewer
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.application.fragment.SystemEventReceiver
import com.sap.sports.teamone.v2.sync.RoomListSyncWorker
import com.sap.sports.teamone.v2.sync.SyncWorker

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.time.Duration

import app.roomlist.RoomListSyncTask
import app.worker.AccountWorker
import app.diagnostics.CacheDiagnostics

class LogonActivity : AppCompatActivity() {
    // 1: input enabled, 2: logon in progress, other: fields hidden
    @JvmField var logonState: Int = 0
    /**
     * Reason extra of the intent handled by the latest onResume; the value "new" asks for an empty
     * form and "password" opens the credentials dialog.
     */
    @JvmField var reason: String? = null
    /**
     * Reason kept for completeLogon to forward to the start screen. It is cleared on every resume
     * and set again only when the intent's accountId matches a cached account, so a fallback to
     * the most recent account forwards no reason.
     */
    @JvmField var lastReason: String? = null
    lateinit var serverInput: TextInputEditText
    lateinit var userNameInput: TextInputEditText
    lateinit var passwordInput: TextInputEditText
    lateinit var codeInput: TextInputEditText
    lateinit var serverLayout: TextInputLayout
    lateinit var userNameLayout: TextInputLayout
    lateinit var passwordLayout: TextInputLayout
    lateinit var codeLayout: TextInputLayout
    lateinit var logonButton: Button
    lateinit var progressView: View
    /**
     * The user name and password fields share one watcher instance, while the server field has its
     * own with a different index.
     */
    @JvmField val serverTextWatcher = LogonTextWatcher(this, 0)
    @JvmField val fieldTextWatcher = LogonTextWatcher(this, 1)
    @JvmField val backPressedCallback = BackPressedCallback(this, 6)
    /**
     * Registered in onStart and unregistered in onStop, so it only listens while the activity is
     * visible.
     */
    @JvmField val networkReceiver = SystemEventReceiver(this, 5)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view work so the rest of onCreate can use the bootstrap state it sets
        // up.
        AppBootstrap.initialize(this)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        AppBootstrap.setLightStatusBar(window,
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Must precede every findViewById below. The lateinit views must all be assigned before
        // fillFields or updateView run, which first happens in onResume.
        setContentView(R.layout.fragment_logon)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        serverInput = findViewById(R.id.serverInput)
        userNameInput = findViewById(R.id.userNameInput)
        passwordInput = findViewById(R.id.passwordInput)
        codeInput = findViewById(R.id.codeInput)
        // The code field is display-only; updateView also keeps it disabled in every state.
        codeInput.setEnabled(false)
        serverLayout = findViewById(R.id.serverLayout)
        serverLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        serverLayout.setEndIconDrawable(R.drawable.icon_clipboard)
        // Each of the three clipboard icons gets its own listener index, and the code field uses a
        // different label string from the other two.
        serverLayout.setEndIconOnClickListener(
            EndIconClickListener(
                this,
                clipboard,
                getString(R.string.txtClipboard),
                0
            )
        )
        userNameLayout = findViewById(R.id.userNameLayout)
        userNameLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        userNameLayout.setEndIconDrawable(R.drawable.icon_clipboard)
        userNameLayout.setEndIconOnClickListener(
            EndIconClickListener(
                this,
                clipboard,
                getString(R.string.txtClipboard),
                1
            )
        )
        passwordLayout = findViewById(R.id.passwordLayout)
        codeLayout = findViewById(R.id.codeLayout)
        codeLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        codeLayout.setEndIconDrawable(R.drawable.icon_clipboard)
        codeLayout.setEndIconOnClickListener(
            EndIconClickListener(
                this,
                clipboard,
                getString(R.string.logicClipboard),
                2
            )
        )
        logonButton = findViewById(R.id.logonButton)
        progressView = findViewById(R.id.progressView)
        val accountButton = findViewById<ImageView>(R.id.accountButton)
        // Counts cached accounts whose state is below 500, the same value that onResume treats by
        // clearing the form. Example: three accounts with states 0, 210 and 500 give a count of 2,
        // so the account button is shown.
        var accountCount = 0
        val cache = AccountCache.instance
        // The cache is locked while iterating so the list cannot change in the middle of the
        // count.
        synchronized(cache) {
            for (a in cache.all())
                if (a.state < 500) accountCount++
        }
        if (accountCount > 0) accountButton.setImageBitmap(IconFactory.renderIconBitmap(
            BitmapUtils.getCachedColor(this, R.color.lightintensive),
            "icon-process"
        )).also {
            accountButton.setOnClickListener(ActionListener(this, 0))
            accountButton.setVisibility(View.VISIBLE)
        }
        else accountButton.setImageBitmap(null).also {
            accountButton.setOnClickListener(null)
            accountButton.setVisibility(View.GONE)
        }

        val emailButton = findViewById<ImageView>(R.id.emailButton)
        emailButton.setImageBitmap(IconFactory.renderIconBitmap(
            BitmapUtils.getCachedColor(this, R.color.lightintensive),
            "icon-mail"
        ))
        emailButton.setOnClickListener(ActionListener(this, 1))
        // Watchers are attached after the fields exist; setText calls made later by fillFields
        // will also reach them.
        serverInput.addTextChangedListener(serverTextWatcher)
        userNameInput.addTextChangedListener(fieldTextWatcher)
        passwordInput.addTextChangedListener(fieldTextWatcher)

        val shortcutManager = getSystemService(ShortcutManager::class.java)
        // getSystemService may return null here, so the call is guarded.
        shortcutManager?.removeAllDynamicShortcuts()
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code resets the restart timing and rebuilds the activity; other
        // results are ignored.
        if (requestCode == 26) {
            // Setting the previous start to zero makes the gap checked in onResume equal the whole
            // start time, so the frequent-restart dialog is not shown again after recreate.
            AppBootstrap.previousStartTime = 0L
            val now = System.currentTimeMillis()
            AppBootstrap.startTime = now
            val editor = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).edit()
            // The new start time is also stored in the default preferences under "prefStartup".
            editor.putLong("prefStartup", now)
            editor.apply()
            recreate()
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // State 0 hides every input until the next onResume has processed the new intent and
        // picked a state.
        setState(0)
        setIntent(intent)
    }

    public override fun onResume() {
        super.onResume()
        lastReason = null
        // Example: a start at 12,000 ms after a previous start at 9,000 ms gives 3,000, which is
        // below 5,000, so the user must choose between continuing and quitting before anything
        // else runs.
        val sincePreviousStart = AppBootstrap.startTime - AppBootstrap.previousStartTime
        if (sincePreviousStart < 5000) {
            val interval = (AppBootstrap.startTime - AppBootstrap.previousStartTime).toInt()
            Logger.warn(
                javaClass,
                "Frequent restart detected - asking user how to proceed (" + interval + " ms)"
            )
            val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.LogonDialog))
            builder.setTitle(R.string.errorTitle)
            builder.setPositiveButton(R.string.btnContinue, DialogClickListener(this, 0))
                .setNegativeButton(R.string.btnQuit, DialogClickListener(this, 2))
                .setMessage(R.string.errorFreqRestart)
                .setCancelable(false)
                .show()
            // Returning leaves the form in whatever state it had; the dialog listeners decide what
            // happens next.
            return
        }
        // Block access on devices without a secure lock screen unless the app is debuggable
        if ((SyncManagerBase.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            val keyguardManager = SyncManagerBase.keyguardManager
            // A missing keyguard service is treated the same as a device without a secure lock
            // screen.
            if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
                Logger.warn(javaClass, "Device considered not secure - exiting")
                val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.LogonDialog))
                builder.setTitle(R.string.errorTitle)
                builder.setPositiveButton(R.string.btnClose, DialogClickListener(this, 3))
                    .setMessage(R.string.errorNoSecure)
                    .setCancelable(false)
                    .show()
                // No intent processing happens on such a device; the only option is the close
                // button.
                return
            }
        }

        // Obtain user consent if necessary
        if ((SyncManagerBase.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
            && (AppBootstrap.eulaPref.value as Int) != 1) {
            // The consent check is skipped on debuggable builds, like the secure-device check
            // above.
            Logger.info(javaClass, "EULA not accepted - obtaining consent")
            val intent = Intent(this, ConsentViewer::class.java)
            intent.putExtra("Agreement", true)
            // With no-history, the consent screen is not kept on the back stack; this activity
            // runs onResume again when it returns to the foreground.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivity(intent)
            return
        }

        // Abort if we were called without intent
        val intent = intent ?: return

        Logger.info(javaClass, "Processing logon intent")
        val action = intent.action
        // Reason is stored in a field so that later branches and dialogs can read it; the other
        // extras are only local values.
        reason = intent.getStringExtra("reason")
        val accountId = intent.getStringExtra("accountId")
        val serverUrl = intent.getStringExtra("serverUrl")
        val userName = intent.getStringExtra("userName")
        val email = intent.getStringExtra("email")
        logParameter("reason", reason)
        logParameter("accountId", accountId)
        logParameter("serverUrl", serverUrl)
        logParameter("username", userName)
        logParameter("email", email)

        // Process OAuth responses
        if (Intent.ACTION_VIEW == action) {
            // Only VIEW intents whose URI has the OAuth scheme, the "oauth" host and the
            // "/callback" path are handled here; any other VIEW intent falls through to the reason
            // and account handling below.
            val data = intent.data
            val scheme = data?.scheme
            if ("sapteamoneoauth" == scheme) {
                val host = data!!.host
                val path = data.path
                if ("oauth" == host && "/callback" == path) {
                    // Received authorization code
                    if (pendingAccount == null) {
                        Logger.warn(javaClass, "OAuth Logon: not pending")
                        AppBootstrap.showToast(R.string.toastLogonFail)
                        return
                    }
                    // Checks run in a fixed order (error, state, code, state match), and each
                    // failure clears the pending account through failLogon, which also deletes its
                    // directory.
                    val error = data.getQueryParameter("error")
                    if (error != null) {
                        failLogon("OAuth Logon: received error $error")
                        return
                    }
                    val state = data.getQueryParameter("state")
                    if (state == null) {
                        failLogon("OAuth Logon: state is missing")
                        return
                    }
                    val code = data.getQueryParameter("code")
                    if (code == null) {
                        failLogon("OAuth Logon: authorization code is missing")
                        return
                    }
                    // doLogon sent the pending account's id as the state parameter, so a callback
                    // carrying any other state belongs to another request and is rejected.
                    if (!state.equals(pendingAccount!!.accountId)) {
                        failLogon("OAuth Logon: unexpected account id $state")
                        return
                    }
                    Logger.info(
                        javaClass, "OAuth Logon: received state " + state
                                + "and authorization code"
                    )

                    val receiver = LogonCallback(this, 0)
                    // The pending account also carries the code verifier stored by doLogon, which
                    // travels to the session task together with the authorization code.
                    val task = SessionLogonTask(pendingAccount, code, receiver)
                    task.startWithPriority(4)
                    return
                }
            }
        }

        // Handle user-initiated new logon
        if ("new" == reason) {
            // A new logon uses only the values passed in the intent, even if a matching account is
            // cached.
            fillFields(serverUrl, userName, null, email)
            setState(1)
            return
        }

        // Process regular intent
        var account = AccountCache.instance.findById(accountId) as AccountRecord?
        if (account == null) account =
            AccountCache.instance.mostRecent() as AccountRecord? else  // If we have a preferred account, remember the reason
            lastReason = reason
        // Neither classification branch calls setState when logon starts at once; otherwise the
        // form is shown through setState(1) at the end.
        if (account != null) {
            // 3: user name and password logon, 4: OAuth logon
            when (NavigationHolder.instance.classifyServerUrl(account.serverUrl)) {
                // In both logon kinds, states 0 and 1 start an automatic logon only when the
                // account has logged on before; otherwise the prefilled form is shown.
                3 -> when (account.state) {
                    0, 1 -> {
                        fillFields(account.serverUrl, account.username, account.password, null)
                        // The "password" reason opens the credentials dialog instead of logging
                        // on, even when the account logged on before.
                        if ("password" == reason) createCredentialsDialog(R.string.logicPassword)
                            .show()
                        else if (account.lastLogon != 0L) {
                            performLogon(account)
                            return
                        }
                    }
                    200 -> {
                        fillFields(account.serverUrl, account.username, null, null)
                        // The stored password is cleared for this state and the field stays empty,
                        // so the user must enter a new one.
                        if (account.password != null) AccountCache.instance.clearPassword(account.accountId)
                        AppBootstrap.showErrorDialog(
                            this@LogonActivity,
                            R.string.logonFailed,
                            R.string.errorUnregistered,
                            null
                        )
                    }
                    210 -> {
                        fillFields(
                            account.serverUrl, account.username, account.password, null
                        )
                        // The password stays prefilled, but a dialog asks for the credentials
                        // again.
                        createCredentialsDialog(R.string.logicMismatch).show()
                    }
                    // State 500 shows a completely empty form rather than the account's values.
                    500 -> fillFields(null, null, null, null)
                    else -> fillFields(account.serverUrl, account.username, account.password, null)
                }

                // OAuth accounts prefill the email, passed as the code argument, instead of a
                // password.
                4 -> when (account.state) {
                    0, 1 -> {
                        fillFields(account.serverUrl, account.username, null, account.email)
                        if (account.lastLogon != 0L) {
                            performLogon(account)
                            return
                        }
                    }
                    500 -> fillFields(null, null, null, null)
                    else -> fillFields(account.serverUrl, account.username, null, account.email)
                }
            }
        } else fillFields(serverUrl, userName, null, email)
        // Reached for every case above except an automatic logon; a server URL that classifies as
        // neither 3 nor 4 leaves the fields untouched and still shows the form.
        setState(1)
    }

    public override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(networkReceiver, IntentFilter("network"))
    }

    public override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver)
        super.onStop()
    }

    fun logParameter(key: String?, value: String?) {
        Logger.info(javaClass, "Parameter $key: $value")
    }

    /**
     * The state goes back to 1 first so that the form is usable again when the toast appears.
     */
    fun failLogon(msg: String) {
        setState(1)
        Logger.warn(javaClass, msg)
        clearPendingAccount()
        AppBootstrap.showToast(R.string.logonFailed)
    }

    fun fillFields(
        serverUrl: String?,
        userName: String?,
        password: String?,
        code: String?
    ) {
        // The server URL is normalized before display; null arguments clear their fields.
        serverInput.setText(NavigationHolder.instance.normalizeServerUrl(serverUrl))
        userNameInput.setText(userName)
        passwordInput.setText(password)
        codeInput.setText(code)
        // The view is refreshed after all four fields are set, so the visibility reflects the new
        // server text.
        updateView()
    }

    fun setState(state: Int) {
        logonState = state
        updateView()
    }

    /**
     * Recomputed on every read from the current server text, so it always follows what the user
     * typed.
     */
    val serverState: Int
        get() {
            val url = NavigationHolder.instance.resolveServerUrl(serverInput.text.toString())
            return NavigationHolder.instance.classifyServerUrl(url)
        }

    /**
     * Reuses the cached account with the same server and user name and overwrites its password, or
     * creates a new record. Nothing is saved here.
     */
    fun buildAccount(): AccountRecord {
        val serverUrl = NavigationHolder.instance.resolveServerUrl(serverInput.text.toString())
        val userName = userNameInput.text.toString()
        val password = passwordInput.text.toString()
        val account = AccountCache.instance.findByCredentials(serverUrl, userName) as AccountRecord?
        if (account == null) {
            Logger.info(javaClass, "New account instance for $userName@$serverUrl")
            return AccountRecord(serverUrl, userName, password)
        }
        account.password = password
        return account
    }

    /**
     * The confirm listener gets the dialog's own fields, and its last flag is true only for the
     * new-password title. The user name starts as a copy of the main form's value.
     */
    fun createCredentialsDialog(title: Int): AlertDialog {
        val view = layoutInflater.inflate(R.layout.dialog_enter_credentials, null, false)
        val userNameEdit: EditText = view.findViewById(R.id.credentialsUserName)
        val passwordEdit: EditText = view.findViewById(R.id.credentialsPassword)
        userNameEdit.setText(userNameInput.text)
        return AlertDialog.Builder(ContextThemeWrapper(this, R.style.LogonDialog))
            .setTitle(getString(title))
            .setNegativeButton(R.string.logicCancel, null)
            .setView(view)
            .setPositiveButton(R.string.btnConfirm, CredentialsListener(this, userNameEdit, passwordEdit, title == R.string.enterNewPassword))
            .setCancelable(false)
            .create()
    }

    fun createMessageDialog(title: Int): AlertDialog =
        AlertDialog.Builder(ContextThemeWrapper(this, R.style.LogonDialog))
            .setTitle(getString(title))
            .setPositiveButton(R.string.btnClose, DialogClickListener(this, 1))
            .setCancelable(false)
            .create()

    /**
     * Only classifications 3 and 4 start a logon; any other value returns without effect.
     */
    fun doLogon(view: View?) {
        val state = serverState
        var url: String? = null
        if (state == 3) {
            val account = buildAccount()
            val callback = LoadCallback(this, account)
            // This password session starts without an authorization code, and logonState is left
            // unchanged here.
            SessionLogonTask(account, null, callback).startWithPriority(4)
            return
        }
        if (state == 4) {
            val serverUrl = NavigationHolder.instance.resolveServerUrl(serverInput.text.toString())
            val account = AccountRecord(serverUrl, null, null)
            // The form is locked before any auth server lookup, so a failure below must go through
            // failLogon to unlock it.
            setState(2)
            account.authServerUrl = null
            account.accessToken = null
            account.refreshToken = null
            account.sessionAuthHeader = null
            // Tokens and headers are cleared first, so the auth server URL checked below comes
            // only from this default lookup.
            NavigationHolder.instance.applyDefaultAuthServer(account)
            // The same class lock is used by clearPendingAccount, so storing and clearing the
            // pending account cannot interleave.
            synchronized(LogonActivity::class.java) {
                pendingAccount = account
            }
            Logger.info(javaClass, "Initiating OAuth Logon for account $account")
            val id = account.accountId
            try {
                if (account.authServerUrl == null) {
                    throw ProcessingException("No auth server")
                }
                // PKCE: random code verifier and its S256 code challenge
                val verifier = JsonUtils.randomString("-._~1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
                val digest = MessageDigest.getInstance("SHA-256")
                digest.reset()
                val bytes = Base64.encode(digest.digest(verifier.toByteArray(StandardCharsets.UTF_8)), 11)
                val challenge = String(bytes)
                val authServer = account.authServerUrl
                // The account id becomes the state parameter that onResume compares with the
                // callback, and the redirect URI matches the scheme, host and path that onResume
                // accepts.
                url = (authServer
                        + "/authorize?response_type=code&scope=openid%20offline_access&redirect_uri=sapteamoneoauth%3A%2F%2Foauth%2Fcallback&state="
                        + id + "&code_challenge=" + challenge + "&code_challenge_method=S256" + Navigator.buildClientQuery(account))
                // Stored only after the URL was built successfully; the callback's session task
                // needs it.
                account.codeVerifier = verifier
            } catch (e: Exception) {
                Logger.error(Navigator::class.java, "Error creating initiation url", e)
                failLogon("OAuth Logon: initiation url not created")
                return
            }
            val uri = Uri.parse(url)
            // The browser handles the authorization, and the result comes back as a new VIEW
            // intent processed in onResume.
            startActivity(Intent("android.intent.action.VIEW", uri))
        }
    }

    fun onPickAccount(view: View?) {
        startActivity(Intent(this, AccountListActivity::class.java))
    }

    fun onSendLog(view: View?) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.LogonDialog))
        builder.setTitle(R.string.logicLog)
        builder.setPositiveButton(R.string.logicShare, DialogClickListener(this, 4))
            .setNegativeButton(R.string.logicRemove, null)
            .setMessage(R.string.msgSendLog)
            .setCancelable(true)
            .show()
    }

    /**
     * State 2 locks the inputs and shows the progress view; state 1 shows the form; any other
     * state hides everything.
     */
    fun updateView() {
        when (logonState) {
            2 -> {
                progressView.visibility = View.VISIBLE
                logonButton.visibility = View.INVISIBLE
                serverInput.setEnabled(false)
                userNameInput.setEnabled(false)
                passwordInput.setEnabled(false)
                codeInput.setEnabled(false)
            }
            1 -> {
                val state = serverState
                progressView.visibility = View.INVISIBLE
                logonButton.visibility = View.VISIBLE
                serverLayout.visibility = View.VISIBLE
                // Classifications 3 and 2 show the user name and password fields. Any other value
                // hides them, and the code field appears only for 4 with non-empty text.
                if (state != 3 && state != 2) {
                    userNameLayout.visibility = View.GONE
                    passwordLayout.visibility = View.GONE
                    val code = codeInput.text
                    if (state == 4 && code != null && code.length > 0) codeLayout.visibility =
                        View.VISIBLE else codeLayout.visibility = View.GONE
                } else {
                    userNameLayout.visibility = View.VISIBLE
                    passwordLayout.visibility = View.VISIBLE
                    codeLayout.visibility = View.GONE
                }

                serverInput.setEnabled(true)
                userNameInput.setEnabled(true)
                passwordInput.setEnabled(true)
                codeInput.setEnabled(false)

                AppBootstrap.eulaPref
                // The button follows the latest classification and the network monitor's online
                // flag, on every refresh.
                updateLogonButton(state, SyncManagerBase.monitor.online)
            }
            else -> {
                progressView.visibility = View.INVISIBLE
                logonButton.visibility = View.INVISIBLE
                serverLayout.visibility = View.GONE
                userNameLayout.visibility = View.GONE
                passwordLayout.visibility = View.GONE
                codeLayout.visibility = View.GONE
            }
        }
    }

    fun updateLogonButton(state: Int, enabled: Boolean) {
        // Example: when online with classification 3, an empty password disables the button, while
        // classification 4 enables it with no input at all. When offline, it is always disabled
        // and shows the network caption.
        val enableButton = enabled && (state == 4 ||
                (state == 3
                        && userNameInput.text!!.length > 0 && passwordInput.text!!.length > 0)
                )
        val caption = if (enabled) if (state == 4) R.string.logicVerify else R.string.logicLogon else R.string.logicNetwork
        logonButton.setEnabled(enableButton)
        // The click listener is removed whenever the button is disabled, so a stale listener
        // cannot start a logon.
        logonButton.setOnClickListener(if (enableButton) ActionListener(this, 2) else null)
        logonButton.setText(caption)
        logonButton.setTextColor(BitmapUtils.getCachedColor(
            this, if (enableButton) R.color.middleintensive else R.color.middleinactive
        ))
        logonButton.setBackground(BitmapUtils.getCachedDrawable(this, R.drawable.button_filled))
    }

    fun performLogon(account: AccountRecord) {
        // Only accounts without an API level give the task this activity, which then completes the
        // logon itself; accounts with an API level are completed here right away.
        val activity = if (account.apiLevel > 0) null else this

        // Perform server logon
        PerformLogonTask(activity, account).schedule(4)

        // Complete logon immediately if logon task will not handle it
        if (activity == null) completeLogon(account)
    }

    fun completeLogon(account: AccountRecord) {
        // Puts the form back into input mode if a logon was in progress, so the form is usable
        // when the user returns.
        if (logonState == 2) setState(1)

        // Update logon time and persist the account
        val cache = AccountCache.instance
        // Logon time, sync flag and save are done under the cache lock, so no other cache user
        // sees a partly updated account.
        synchronized(cache) {
            account.lastLogon = System.currentTimeMillis()
            account.synced = false
            cache.save(account, "Account logon recorded: ")
        }
        val reason = lastReason
        AppBootstrap.eulaPref
        val prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext)
        // Example: with "prefLogDebug" unset, the level is 4 and 7, which is 4; with it set, the
        // level is 2. The mask keeps the value within 0 to 7.
        Logger.level =
            (if (!prefs.getBoolean("prefLogDebug", false)) 4 else 2) and 7

        AccountCache.instance.dump(account) // Print some basic information about the account
        Logger.info(CacheDiagnostics::class.java, "Entries in object cache    : " + account.objectStore.count())
        Logger.info(CacheDiagnostics::class.java, "Entries in outbound cache  : " + account.store.count())
        Logger.info(CacheDiagnostics::class.java, "Entries in attachment cache: " + account.attachmentStorage.count())
        Logger.info(CacheDiagnostics::class.java, "Entries in profile cache   : " + account.profileStorage.count())
        Logger.info(CacheDiagnostics::class.java, "Entries in preview cache   : " + account.previewStorage.count())

        // The account state is settled before any of the tasks and workers below are scheduled for
        // it.
        AccountCache.instance.settleState(account)

        val setup = AccountSetup(AccountCache.instance, account, 0)
        val task: NetworkTask = LoginPersonTask(account, 0, setup)
        task.addKeySuffix()
        task.schedule(4)
        // The person load uses the account setup as its helper and gets a key suffix before it is
        // scheduled, both at priority 4.
        VersionSyncTask(account).schedule(4)

        // Start background threads
        SyncTask(0).start()

        AccountWorker(account, 1).start()

        // Schedule periodic room list sync
        val id = account.accountId
        val tag = "RoomListSyncWorker+$id"
        val inputData = mapOf("accountId" to id)
        Logger.info(SyncWorker::class.java, "enqueueUniquePeriodicWork $tag")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workManager = WorkManagerImpl.getInstance(SyncManagerBase.appContext)
        // Runs every 3,000 seconds (50 minutes) and only with a connected network; the account id
        // goes in as both the tag and the input data.
        val request = PeriodicWorkRequest.Builder(RoomListSyncWorker::class.java, Duration.ofSeconds(3000))
            .addTag(id)
            .setInputData(Data(inputData))
            .setConstraints(constraints)
            .build()
        // The unique name includes the account id, and the UPDATE policy means each logon updates
        // that account's existing periodic work instead of adding a second one.
        workManager.enqueueUniquePeriodicWork(
            tag,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )

        // The calendar cleanup is scheduled only when the feature is enabled, at the same lower
        // priority as the room list task.
        if (AccountUtils.isEnabled()) {
            val calendarTask: NetworkTask = CalendarGarbageCollector(account, 7)
            calendarTask.addKeySuffix()
            calendarTask.schedule(1)
        }
        RoomListSyncTask(account, "EventListAction", null, 1).schedule(1)

        // Remove notification for the account we are about to display
        if (Logger.isDebug()) Logger.debug(
            CacheDiagnostics::class.java, "Removing toolbar notification for account $id"
        )
        val notificationManager = SyncManagerBase.notificationManager
        // Cancels the notification whose id is the hash code of the account id.
        notificationManager.cancel(id.hashCode())

        // Open the start activity, passing the reason of the previous dialog
        val intent = Intent(this, StartActivity::class.java)
        intent.putExtra("accountId", id)
        // The room and feed ids from this activity's own intent are forwarded only together with a
        // reason.
        if (reason != null) {
            intent.putExtra("reason", reason)
            // a chat entry's room and message
            intent.putExtra("roomId", this.intent?.getStringExtra("roomId"))
            intent.putExtra("feedId", this.intent?.getStringExtra("feedId"))
        }
        startActivity(intent)
    }

    /**
     * Shared by all instances, so an OAuth callback can be matched even after a new activity has
     * been created for it.
     */
    companion object {
        // Account of the OAuth logon that waits for its callback
        @JvmField
        @Volatile
        var pendingAccount: AccountRecord? = null

        @JvmStatic
        fun clearPendingAccount() {
            // Deletes the pending account's directory before dropping it; the call does nothing
            // when no account is pending.
            synchronized(LogonActivity::class.java) {
                pendingAccount?.let { account ->
                    StreamUtil.deleteDirectory(account.accountDir)
                    pendingAccount = null
                }
            }
        }
    }
}
