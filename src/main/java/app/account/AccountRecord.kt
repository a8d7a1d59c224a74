/*
 * Holds one account's settings and session data, and builds and tears down the per-account
 * resources that rest on them. initialize derives URL prefixes, a display label and a URL regex
 * from inherited fields, then opens stores and file serializers under a directory named by
 * accountId. release cancels the account's background work and network tasks, closes its session,
 * wakes waiters on pendingTasks and closes what initialize opened, so initialize must run first.
 * setNetworkFailed broadcasts only changes of the failure flag, and toJson writes the persisted
 * fields into an AccountJson.
 */
package app.account

import android.content.Intent
import androidx.work.WorkManager
import app.account.server.Account2
import app.account.server.AccountJson
import file.cache.BitmapFileSerializer
import file.cache.ByteArrayFileSerializer
import file.cache.LruMemoryCache
import app.core.AppBootstrap
import app.sync3.SyncHelper
import app.task.NetworkTask
import session.SessionRegistry
import app.sync.SyncManagerBase
import java.io.File
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONObject

class AccountRecord : Account2 {

    var apiLevel: Int = 0
    @JvmField var pushProvider: String? = null
    var tenantSportsType: String? = null
    var uploadWorkoutAllowed: Boolean = false
    var isFavorite: Boolean = false
    @JvmField var forceHungerIcon: Boolean = false

    /** Where the account's data is cached: 0 is the file system (accountDir), the only mode of this build. */
    @JvmField var storageMode = 0L
    /**
     * Set only by initialize and closed by release; reading one before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attachmentStorage: ByteArrayFileSerializer
    lateinit var profileStorage: BitmapFileSerializer
    lateinit var previewStorage: BitmapFileSerializer

    constructor(accountId: String?, principal: String?, host: String?) : super(accountId, principal, host)

    constructor(jsonObject: JSONObject) : super(jsonObject)

    override fun initialize() {
        // A prefix already present (for example restored from JSON) is kept; only a null one is
        // derived, and applicationUrlPrefix then falls back to the server prefix.
        if (serverUrlPrefix == null)
            serverUrlPrefix = extractHost(serverUrl)
        if (applicationUrlPrefix == null)
            applicationUrlPrefix = serverUrlPrefix
        // The true argument makes the lock fair, so waiting threads acquire it in roughly arrival
        // order.
        lock = ReentrantReadWriteLock(true)
        pendingTasks = HashMap()
        pendingUploads = HashMap()

        // accountId!! throws if the id is null, so every account needs an id before initialize;
        // the id also names its storage directory.
        val dir = File(SyncManagerBase.storageDir, accountId!!)
        accountDir = dir
        // Both stores live in the same account directory, under the names outbound and object,
        // with memory caches sized 100 and 1000.
        store = SyncManagerBase.createStore(dir, "outbound", LruMemoryCache(100))
        objectStore = SyncManagerBase.createStore(dir, "object", LruMemoryCache(1000))

        // Kotlin string concatenation turns a null part into the text null, so a missing
        // tenantName shows as ", null".
        displayLabel = personName + ", " + tenantName

        // The pattern is the prefix followed by a group capturing the non-whitespace rest, so
        // group 1 holds the part after the prefix.
        urlPattern = serverUrlPrefix + "(\\S*)"

        // Attachments get no memory cache; profile and preview bitmaps share the app-wide large
        // and medium caches.
        attachmentStorage = ByteArrayFileSerializer(accountDir, "attachment", null)
        profileStorage = BitmapFileSerializer(accountDir, "profile", AppBootstrap.largeCache)
        previewStorage = BitmapFileSerializer(accountDir, "preview", AppBootstrap.mediumCache)
    }

    override fun release() {
        val context = SyncManagerBase.appContext
        // Background work for this account is tagged with its id, so one call cancels all of it.
        WorkManager.getInstance(context).cancelAllWorkByTag(accountId!!)

        val registry = SessionRegistry.sessions
        // The registry is locked while the session is looked up, closed and removed, so no other
        // thread sees a closed session still registered.
        synchronized(registry) {
            val record = registry[accountId]
            if (record != null) {
                record.close()
                registry.remove(accountId)
            }
        }
        NetworkTask.cancelByKey(accountId)

        synchronized(pendingTasks) {
            pendingTasks.clear()
            (pendingTasks as Object).notifyAll()
        }

        synchronized(pendingUploads) {
            pendingUploads.clear()
        }

        // The store is closed under its own monitor so a thread synchronized on it is not in
        // mid-use when it closes.
        synchronized(store) {
            store.close()
        }
        objectStore.close()

        attachmentStorage.close()
        profileStorage.close()
        previewStorage.close()
    }

    override fun setNetworkFailed(running: Boolean) {
        // Only a change is broadcast: false then true sends one intent, a second true sends none.
        val valueChanged = networkFailed != running
        networkFailed = running
        if (valueChanged) {
            val intent = Intent("account")
            val id = accountId
            if (id != null) {
                // The extra is omitted when the id is null, so receivers must allow it to be
                // missing.
                intent.putExtra("accountId", id)
            }
            intent.putExtra("reason", 0)
            SyncHelper.sendBroadcast(intent)
        }
    }

    /**
     * Keys match the field names; storageMode, isFavorite and forceHungerIcon are not written.
     */
    override fun toJson(): AccountJson {
        val jsonObject = AccountJson()
        jsonObject.put("accountId", accountId)
        jsonObject.put("serverUrl", serverUrl)
        jsonObject.put("serverUrlPrefix", serverUrlPrefix)
        jsonObject.put("username", username)
        jsonObject.put("password", password)
        jsonObject.put("lastLogon", lastLogon)
        jsonObject.put("state", state)
        jsonObject.put("migrationRequested", migrationRequested)
        jsonObject.put("dbVersion", dbVersion)
        jsonObject.put("tenantName", tenantName)
        jsonObject.put("tenantPictureId", tenantPictureId)
        jsonObject.put("personId", personId)
        jsonObject.put("personName", personName)
        jsonObject.put("personPictureId", personPictureId)
        jsonObject.put("sessionCsrfToken", sessionCsrfToken)
        jsonObject.put("sessionCookies", sessionCookies)
        jsonObject.put("sessionAuthHeader", sessionAuthHeader)
        jsonObject.put("accessToken", accessToken)
        jsonObject.put("refreshToken", refreshToken)
        jsonObject.put("sessionTimeStamp", sessionTimeStamp)
        jsonObject.put("sessionExpiresAt", sessionExpiresAt)
        jsonObject.put("email", email)
        jsonObject.put("clientId", clientId)
        jsonObject.put("tenantId", tenantId)
        jsonObject.put("subdomain", subdomain)
        jsonObject.put("region", region)
        jsonObject.put("authServerUrl", authServerUrl)
        jsonObject.put("apiLevel", apiLevel)
        jsonObject.put("pushProvider", pushProvider)
        jsonObject.put("tenantSportsType", tenantSportsType)
        jsonObject.put("uploadWorkoutAllowed", uploadWorkoutAllowed)
        return jsonObject
    }
}
