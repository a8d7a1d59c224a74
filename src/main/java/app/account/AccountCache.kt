/*
 * Keeps the accounts in memory and mirrors each one to a file named by its account id, encrypted
 * when the sync manager holds a key. The constructor does the setup. It publishes itself as the
 * companion's instance and opens the file store. It then loads every stored account, deletes
 * unreadable or misnamed files, and steps each account through content migrations up to version 7.
 * Last, it erases accounts in state 500. After that, the lookups read the in-memory map and the
 * state changes go through save, which writes to the store. Most methods synchronize on the cache
 * instance.
 */
package app.account

import app.calendar.AccountUtils
import app.feed.media.DownloadMetadataCache
import app.account.server.Account2
import app.sync.SyncManagerBase
import app.util.JsonUtils
import app.util.Logger
import com.sap.sports.mobile.android.network.ex.ProcessingException
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata
import app.log.LogWriter
import file.cache.AccountFileSerializer
import file.cache.AccountMap
import file.cache.EncryptedJsonFileSerializer
import org.json.JSONException
import org.json.JSONObject
import storage.FileStore
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The three untyped fields are filled only by the constructor: primary holds the AccountMap,
 * secondary the FileStore over it, and tertiary the LogWriter used by dump. Every other method
 * casts them back to those types.
 */
class AccountCache {

    // Constructor properties
    @JvmField
    val kind: Int
    /**
     * LogWriter that dump writes to.
     */
    @JvmField
    var tertiary: Any? = null
    /**
     * AccountMap with the loaded accounts, keyed by account id; the lookups read it.
     */
    @JvmField
    var primary: Any? = null
    /**
     * FileStore that persists the accounts of primary, one entry per account id.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Whatever value kind has, it is stored and the single else branch below runs the full setup.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Account cache
            else -> {
                tertiary = LogWriter(AccountCache::class.java)
                // Assigned before any account is loaded, so the companion's instance refers to
                // this cache for the rest of construction.
                instance = this
                val accounts = AccountMap(0)
                primary = accounts
                // Encrypt the account files only when a key is configured
                val store: FileStore
                // Both serializers use the same storage directory and the name "accounts" and are
                // bound to the same map. Only the encrypted one needs the IV and key set below.
                if (SyncManagerBase.encryptionKey == null) {
                    val contentDir: File = SyncManagerBase.storageDir
                    store = AccountFileSerializer(contentDir, "accounts", accounts)
                } else {
                    val contentDir: File = SyncManagerBase.storageDir
                    val key = SyncManagerBase.encryptionKey
                    val serializer = EncryptedJsonFileSerializer(contentDir, "accounts", accounts)
                    store = serializer
                    try {
                        if (key == null) {
                            throw NullPointerException("Key is null")
                        }
                        val keyBytes = key.toByteArray(StandardCharsets.UTF_8)
                        // Length is counted in UTF-8 bytes, not characters. A 40-character ASCII
                        // key gives 40 bytes and is rejected, while characters outside ASCII count
                        // as two or more bytes each. Bytes past the 48th are ignored.
                        if (keyBytes.size < 48) {
                            throw ProcessingException("Key too short")
                        }
                        // The first 16 bytes form the IV, the next 32 bytes the AES key
                        val iv = ByteArray(16)
                        System.arraycopy(keyBytes, 0, iv, 0, 16)
                        serializer.iv = IvParameterSpec(iv)
                        val secret = ByteArray(32)
                        // Copies bytes 16 to 47 of the key, so the AES key is 32 bytes, or 256
                        // bits.
                        System.arraycopy(keyBytes, 16, secret, 0, 32)
                        serializer.key = SecretKeySpec(secret, "AES")
                        Logger.info(EncryptedJsonFileSerializer::class.java, "Encryption/decryption keys established")
                    } catch (exception: Exception) {
                        Logger.fatal(
                            EncryptedJsonFileSerializer::class.java,
                            "Catastrophic failure: could not establish encryption/decryption keys",
                            exception
                        )
                        // Any failure above, including a null or short key, ends the process with
                        // exit code -1, so the cache never runs with an encrypted store that has
                        // no keys.
                        System.exit(-1)
                    }
                }
                secondary = store

                // Used only for the log line.
                val fileCount = (secondary as FileStore).count()
                Logger.info(javaClass, "Entries in account cache   : $fileCount")

                // Read accounts from cache directory and cache them
                (primary as AccountMap).clear()
                @Suppress("UNCHECKED_CAST")
                for (filename in (secondary as FileStore).keys() as LinkedList<String>) {

                    // Read the account file
                    val stored = (secondary as FileStore).read(filename) as Account2?
                    if (stored == null) {
                        // Deleting the file keeps a broken entry from being read again at the next
                        // start.
                        Logger.error(javaClass, "Catastrophic failure: file unreadable for account $filename")
                        (secondary as FileStore).delete(filename)
                        continue
                    }

                    // Check the account identifier agrees with the filename
                    val storedId = stored.accountId
                    // Objects.equals also covers a null account id, which never equals a filename,
                    // so such a file is deleted as well.
                    if (!Objects.equals(storedId, filename)) {
                        Logger.error(javaClass, "Catastrophic failure: account file $filename contains account $storedId")
                        (secondary as FileStore).delete(filename)
                        continue
                    }

                    // The cast gives access to the migration fields: dbVersion, objectStore,
                    // persistenceObjects and the image storages.
                    val account = stored as AccountRecord

                    // Perform any content migration
                    val version = account.dbVersion
                    val identifier = account.accountId
                    var modified: Boolean
                    // The steps are separate ifs that each test the version left by the one
                    // before, so a single pass brings any old account up to 7. For example,
                    // version 0 goes 0 to 4, then 4 to 5, 5 to 6 and 6 to 7. Versions 0 and 1 jump
                    // straight to 4 and skip the calendar steps for versions 2 and 3.
                    if (version == 0) {
                        // The consent entry is removed from the object store and from
                        // persistenceObjects, and then the object store directory is wiped.
                        account.objectStore.delete("consent")
                        account.persistenceObjects.remove("consent")
                        StreamUtil.wipeDirectory(account.objectStore.directory as File)
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 0 -> 4 for account $identifier")
                        modified = true
                    } else {
                        modified = false
                    }
                    if (account.dbVersion == 1) {
                        StreamUtil.wipeDirectory(account.objectStore.directory as File)
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 1 -> 4 for account $identifier")
                        modified = true
                    }
                    if (account.dbVersion == 2) {
                        // Remove all calendar accounts
                        if (AccountUtils.isEnabled()) {
                            // The write lock is taken because accounts are removed. It is released
                            // in finally even if a removal throws.
                            val lock = AccountUtils.lock
                            lock.writeLock().lock()
                            try {
                                Logger.info(AccountUtils::class.java, "Total recall for calendar accounts")
                                // Every platform account of this type is removed, not only the one
                                // for this account. This runs again for each stored account found
                                // at version 2.
                                val currentAccounts = SyncManagerBase.accountManager.getAccountsByType("com.sap.sports.calendar")
                                for (current in currentAccounts) {
                                    AccountUtils.removeAccount(current)
                                }
                            } finally {
                                lock.writeLock().unlock()
                            }
                        }
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 2 -> 4 for account $identifier")
                        modified = true
                    }
                    if (account.dbVersion == 3) {
                        // Mark the calendar of this account dirty in both directions
                        if (AccountUtils.isEnabled()) {
                            // A read lock is enough because the calendar account is only looked up
                            // and marked, not removed.
                            val lock = AccountUtils.lock
                            lock.readLock().lock()
                            try {
                                val current = AccountUtils.findAccount(identifier)
                                if (current != null) {
                                    // Marked with both flag values, true and then false, which the
                                    // existing comment calls both directions.
                                    AccountUtils.markDirty(current, true)
                                    AccountUtils.markDirty(current, false)
                                }
                            } finally {
                                lock.readLock().unlock()
                            }
                        }
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 3 -> 4 for account $identifier")
                        modified = true
                    }
                    if (account.dbVersion == 4) {
                        // Move the account's files from the external to the storage directory
                        StreamUtil.moveFile(File(SyncManagerBase.externalDir, identifier), File(SyncManagerBase.storageDir, identifier))
                        account.dbVersion = 5
                        Logger.info(javaClass, "Content migration 4 -> 5 for account $identifier")
                        modified = true
                    }
                    // Keys starting with "link-" and "counter-" are deleted outright. Keys
                    // starting with "drawings-" have their content moved first.
                    if (account.dbVersion == 5) {
                        @Suppress("UNCHECKED_CAST")
                        for (key in account.objectStore.keys() as LinkedList<String>) {
                            if (key.startsWith("link-")) {
                                account.objectStore.delete(key)
                            }
                            if (key.startsWith("counter-")) {
                                account.objectStore.delete(key)
                            }
                            // Move stored video drawings into the file metadata
                            if (key.startsWith("drawings-")) {
                                // 9 is the length of "drawings-", so the key "drawings-abc" gives
                                // the file id "abc".
                                val fileId = key.substring(9)
                                val drawings = account.objectStore.read(key) as List<*>?
                                if (drawings != null && !drawings.isEmpty()) {
                                    val cache = DownloadMetadataCache.forFileId(account, fileId)
                                    // Reading, changing and saving the metadata run under the
                                    // metadata cache's own lock, so another holder of that lock
                                    // cannot interleave with them.
                                    synchronized(cache) {
                                        val metadata: SportsFileMetadata = cache.getOrCreateMetadata()
                                        @Suppress("UNCHECKED_CAST")
                                        metadata.videoDrawings = drawings as List<Nothing>
                                        cache.save(metadata)
                                    }
                                }
                                // The drawings key is deleted even when its list was null or empty
                                // and nothing was moved.
                                account.objectStore.delete(key)
                            }
                        }
                        account.dbVersion = 6
                        Logger.info(javaClass, "Content migration 5 -> 6 for account $identifier")
                        modified = true
                    }
                    // Only the cached images are cleared; the account and its other stored content
                    // stay.
                    if (account.dbVersion == 6) {
                        // Drop the cached image data of this account
                        account.profileStorage.clear()
                        account.previewStorage.clear()
                        account.dbVersion = 7
                        Logger.info(javaClass, "Content migration 6 -> 7 for account $identifier")
                        modified = true
                    }

                    if (modified) {
                        // Calls save directly rather than update, so a migrated account is written
                        // even when its lastLogon is 0. It is written once, however many steps
                        // ran.
                        save(account, "Account migrated: ")
                    }
                }

                // Erase all accounts in state 500
                synchronized(this) {
                    // all() returns a new list, so the loop walks a copy of the accounts. The lock
                    // on this is the same one the synchronized methods take.
                    for (account in all()) {
                        if (account.state == 500) {
                            // The account's stores are released, then its directory is deleted,
                            // then its file is removed from the store.
                            account.release()
                            StreamUtil.deleteDirectory(account.accountDir)
                            (secondary as FileStore).delete(account.accountId)
                            val info = account.toString()
                            Logger.info(javaClass, "Account erased: $info")
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Set by the constructor. Reading it before any cache is built throws
         * UninitializedPropertyAccessException, and a later construction replaces it.
         */
        lateinit var instance: AccountCache

        /**
         * Creates an account record from its JSON form.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AccountRecord {
            // Keys missing from the JSON fall back to defaults: apiLevel becomes 0, and
            // pushProvider and tenantSportsType become null.
            val account = AccountRecord(json)
            account.apiLevel = JsonUtils.optInt(json, "apiLevel", 0)
            account.pushProvider = JsonUtils.optString(json, "pushProvider", null)
            account.tenantSportsType = JsonUtils.optString(json, "tenantSportsType", null)
            account.uploadWorkoutAllowed = JsonUtils.optBoolean(json, "uploadWorkoutAllowed")
            return account
        }
    }

    /**
     * Sets the state of an account and stores it when the state changes.
     */
    @Synchronized
    fun changeState(account: Account2, state: Int) {
        // Setting the same state does nothing and writes nothing. A change is always made in
        // memory, but update writes it only if the account is known and has logged on.
        if (account.state != state) {
            val info = account.toString()
            val previous = account.state
            Logger.info(javaClass, "Account $info chganging state from $previous to $state")
            account.state = state
            update(account)
        }
    }

    /**
     * Returns an account in state 1 to state 0.
     */
    @Synchronized
    fun settleState(account: Account2) {
        // Only state 1 is moved, to 0; any other state is left as it is.
        if (account.state == 1) {
            val info = account.toString()
            val previous = account.state
            Logger.info(javaClass, "Account $info transforming state from $previous to 0")
            account.state = 0
            update(account)
        }
    }

    /**
     * Delegates to updateIfKnown with a fixed log prefix.
     */
    @Synchronized
    fun update(account: Account2?) {
        updateIfKnown(account, "Account updated: ")
    }

    /**
     * Stores the account if it has logged on and is part of the cache.
     */
    @Synchronized
    fun updateIfKnown(account: Account2?, reason: String) {
        // An account that never logged on has lastLogon 0 and is not written. Neither is an
        // account whose id is not in the map. In both cases its changes stay in memory only.
        if (account != null && account.lastLogon != 0L && (primary as AccountMap).contains(account.accountId)) {
            save(account, reason)
        }
    }

    /**
     * Writes the account file and logs the reason.
     */
    @Synchronized
    fun save(account: Account2, reason: String) {
        (secondary as FileStore).write(account, account.accountId)
        // The account is written under its own id, which matches the filename check made when
        // loading.
        val info = account.toString()
        Logger.info(javaClass, reason + info)
    }

    /**
     * Raises the state of the account if the given state is higher and stores it.
     */
    @Synchronized
    fun escalateState(account: Account2, state: Int): Boolean {
        // The state can only rise. If an account in state 100 is escalated to 200, its session is
        // cleared, it is updated and true is returned. Escalating it to 50 returns false and
        // changes nothing.
        if (account.state < state) {
            val info = account.toString()
            val previous = account.state
            Logger.info(javaClass, "Account $info escalating state from $previous to $state")
            account.state = state
            // The bound is inclusive: state 200 itself clears the session.
            if (200 <= state) {
                account.clearSession()
            }
            update(account)
            return true
        }
        return false
    }

    /**
     * Returns the only account matching the server URL prefix and user name, or null if none or several match.
     * Deleted accounts (state 500, stores released, erased at the next start) are left out.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun findByCredentials(serverUrl: String?, userName: String?): Account2? {
        // The URL is reduced with extractHost and compared with the stored prefix, ignoring case.
        // User names are also compared ignoring case, and two nulls count as a match on either
        // field.
        var uniqueAccount: Account2? = null
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (account.state >= 500) continue
            val prefix = account.serverUrlPrefix
            val wanted = Account2.extractHost(serverUrl)
            if (prefix == null && wanted == null || prefix != null && prefix.equals(wanted, ignoreCase = true)) {
                val name = account.username
                if (name == null && userName == null || name != null && name.equals(userName, ignoreCase = true)) {
                    // A second match ends the search at once, so callers cannot tell an ambiguous
                    // match from no match.
                    if (uniqueAccount != null) {
                        val matchPrefix = uniqueAccount.serverUrlPrefix
                        // Lowercased in the default locale, for the log line only.
                        val credentials = "${uniqueAccount.username}@$matchPrefix".lowercase(Locale.getDefault())
                        Logger.info(javaClass, "Account credentials are not unique: $credentials")
                        return null
                    }
                    uniqueAccount = account
                }
            }
        }
        return uniqueAccount
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun findByExternalId(externalId: String?): Account2? {
        // Returns the first match and does not filter by state, so accounts in state 500 can be
        // found. A null externalId matches an account whose key is null.
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (Objects.equals(account.getAccountKey(), externalId)) {
                return account
            }
        }
        return null
    }

    @Synchronized
    fun findById(id: String?): Account2? {
        // A null id returns null without a map lookup.
        return if (id == null) null else (primary as AccountMap).get(id) as Account2?
    }

    /**
     * Returns the only account with the given server URL prefix, or null if none or several match.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun findByServerPrefix(prefix: String?): Account2? {
        // Unlike findByCredentials, the argument is compared as given, without extractHost, and no
        // state is skipped. A null prefix never matches.
        var uniqueAccount: Account2? = null
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            val accountPrefix = account.serverUrlPrefix
            if (accountPrefix != null && accountPrefix.equals(prefix, ignoreCase = true)) {
                if (uniqueAccount != null) {
                    Logger.info(javaClass, "Account server URL prefix is not unique: $prefix")
                    return null
                }
                uniqueAccount = account
            }
        }
        return uniqueAccount
    }

    /**
     * Returns the most recently logged on account, preferring accounts that are not disabled.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun mostRecent(): Account2? {
        // latestDate starts at -1, so any account with a lastLogon of 0 or more can win. On equal
        // times, the first account seen is kept.
        var mostRecentAccount: Account2? = null
        var latestDate = -1L
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (!account.isLocked()) {
                val lastLogon = account.lastLogon
                if (lastLogon > latestDate) {
                    mostRecentAccount = account
                    latestDate = lastLogon
                }
            }
        }
        // The second pass runs only when every account is locked or none is present. It takes
        // locked accounts too, as long as their state is below 500.
        if (mostRecentAccount == null) {
            for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
                if (account.state < 500) {
                    val lastLogon = account.lastLogon
                    if (lastLogon > latestDate) {
                        mostRecentAccount = account
                        latestDate = lastLogon
                    }
                }
            }
        }
        return mostRecentAccount
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun all(): LinkedList<Account2> {
        // Returns a new list, so callers can iterate it while the map changes.
        return LinkedList((primary as AccountMap).accounts() as Collection<Account2>)
    }

    /**
     * Returns all accounts with a state below 500.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun active(): ArrayList<Account2> {
        val accounts = primary as AccountMap
        // The size is read under the map's own lock and serves only as the list's starting
        // capacity.
        val size = synchronized(accounts) {
            (accounts.map as HashMap<*, *>).size
        }
        val list = ArrayList<Account2>(size)
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (account.state < 500) {
                list.add(account)
            }
        }
        return list
    }

    /**
     * Drops the stored password of the account, so that the next logon asks for it.
     */
    fun notifyPasswordChanged(accountId: String?) {
        // This method is not synchronized. findById and update each take the lock separately, so
        // another thread can run between the lookup and the write. An unknown or null id returns
        // silently.
        val account = findById(accountId) ?: return
        account.password = null
        // Unlike clearPassword, the session is kept, and the write depends on the checks in
        // updateIfKnown.
        update(account)
    }

    @Synchronized
    fun dump(account: Account2?) {
        // Writes to the LogWriter created in the constructor.
        dumpAccount(tertiary as LogWriter, account)
    }

    /**
     * Writes the details of one account, with tokens redacted.
     */
    @Synchronized
    fun dumpAccount(writer: LogWriter, account: Account2?) {
        if (account == null) {
            writer.writeLine("Account: null")
            return
        }
        // Only the tokens, auth header and cookies go through Logger.redact. Ids, names, email and
        // URLs are written as they are.
        writer.writeLine(
            "\nAccount Id:     " + account.accountId + "\nExternal Id:    " + account.getAccountKey() + "\nServer Url:     " + account.serverUrl +
                "\nAuth Server:    " + account.authServerUrl + "\nUser name:      " + account.username + "\nUser email:     " + account.email +
                "\nTenant:         " + account.tenantName + "\nPerson:         " + account.personName + "\nPersonId:       " + account.personId +
                "\nState:          " + account.state + "\nMigration:      " + account.migrationRequested + "\nDB version:     " + account.dbVersion +
                "\nLast logon:     " + Logger.formatDate(account.lastLogon) + "\nSession start:  " + Logger.formatDate(account.sessionTimeStamp) +
                "\nSession expiry: " + Logger.formatDate(account.sessionExpiresAt) + "\nAccess token:   " + Logger.redact(account.accessToken) +
                "\nRefresh token:  " + Logger.redact(account.refreshToken) + "\nAuth header:    " + Logger.redact(account.sessionAuthHeader) +
                "\nCookies:        " + Logger.redact(account.sessionCookies) + "\nCSRF token:     " + Logger.redact(account.sessionCsrfToken)
        )
    }

    /**
     * Writes the number of accounts followed by the details of each account.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun dumpAll(writer: LogWriter) {
        // The count is written first, then one block per account through dumpAccount, with no
        // state filter.
        val builder = StringBuilder("Number of accounts: ")
        val accounts = primary as AccountMap
        val size = synchronized(accounts) {
            (accounts.map as HashMap<*, *>).size
        }
        writer.writeLine(builder.append(size).toString())
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            dumpAccount(writer, account)
        }
    }

    /**
     * Sets new credentials on the account and marks it for migration.
     */
    @Synchronized
    @Throws(ProcessingException::class)
    fun requestMigration(account: Account2, serverUrl: String?, userName: String?) {
        // The check covers this account too. Asking to migrate it to the credentials it already
        // has throws, because findByCredentials finds the account itself.
        if (findByCredentials(serverUrl, userName) != null) {
            throw ProcessingException("Target account credentials already exist")
        }
        account.serverUrl = serverUrl
        // The prefix is derived the same way findByCredentials derives it, so the new credentials
        // are found by that lookup later.
        account.serverUrlPrefix = Account2.extractHost(serverUrl)
        account.username = userName
        account.migrationRequested = true
        // The new credentials are kept in memory even when updateIfKnown does not write them.
        updateIfKnown(account, "Account migration requested: ")
    }

    /**
     * Clears the stored password of the account and stores it.
     */
    @Synchronized
    fun clearPassword(accountId: String?) {
        if (accountId != null && (primary as AccountMap).contains(accountId)) {
            val account = (primary as AccountMap).get(accountId) as Account2
            // Nothing happens when there is no password to clear.
            if (!Objects.equals(account.password, null)) {
                account.clearSession()
                account.password = null
                // Saved directly rather than through update, so the change is written even if the
                // account has never logged on.
                save(account, "Account modified password: ")
            }
        }
    }
}
