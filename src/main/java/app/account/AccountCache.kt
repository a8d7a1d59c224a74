package app.account

import android.animation.ValueAnimator
import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.util.SparseArray
import androidx.collection.G_2
import androidx.collection.l_2
import androidx.collection.t_2
import androidx.collection.x_2
import androidx.compose.ui.layout.m_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.v_2
import androidx.lifecycle.w_2
import androidx.media3.common.C_2
import androidx.media3.common.n_2
import animation.StateAnimatorListener
import app.calendar.AccountUtils
import app.core.AppEnvironment
import app.feed.media.DownloadMetadataCache
import app.model.Account2
import app.media.ThumbnailSource
import app.util.JsonUtils
import app.util.Logger
import appctx.ContextHolder
import audio.CapabilitiesReceiver
import audio.RoutingListener
import backend.BackendRegistry
import com.sap.sports.mobile.android.network.ex.ProcessingException
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.application.PointerNodeParent
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata
import compat.EmptyArrays
import diag.DumpWriter
import diag.GuardProvider
import diag.ValueHolder
import dispatch.LifecycleEventTask
import exec.SerialExecutor
import extract.ExtractorOutput
import extract.SeekMap
import extract.TrackOutput
import factory.InstanceFactory
import file.cache.AccountFileSerializer
import file.cache.AccountMap
import file.cache.EncryptedJsonFileSerializer
import inject.RegistryFactory
import input.PointerEventBatch
import jobs.JobConfig
import jobs.JobGuard
import jobs.JobInfoScheduler
import jobs.JobStore
import locale.LocaleItem
import locale.LocaleItemList
import mediautil.Checks
import mediautil.ParsableBytes
import mediautil.TimestampAdjuster
import org.json.JSONException
import org.json.JSONObject
import persist.EventStore
import provider.ConfigProvider
import scheduling.TaskScheduler
import storage.FileStore
import stores.EventStoreFactory
import subtitle.SubtitleParserFactory
import subtitle.SubtitleTrackOutput
import support.Tuple
import ts.SectionReader
import ts.TrackIdGenerator
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import java.util.Arrays
import java.util.LinkedList
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Objects
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Method calls are valid only on an instance built by the constructor that sets up the fields that
 * method casts. Any other instance fails with a ClassCastException.
 */
class AccountCache : SectionReader, InstanceFactory, ExtractorOutput {

    // Constructor properties
    @JvmField
    val kind: Int
    @JvmField
    var tertiary: Any? = null
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(primary: Any?, kind: Int, secondary: Any?, tertiary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    constructor(owner: w_2) {
        kind = 9
        primary = v_2(owner)
        secondary = Handler()
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                primary = ArrayList<Any?>()
                secondary = null
                tertiary = StateAnimatorListener(this, 1)
            }

            6 -> {
                tertiary = ConfigProvider(10)
            }

            // Account cache
            else -> {
                tertiary = DumpWriter(AccountCache::class.java)
                // The static instance is published before loading and migration finish, so other
                // code can reach a partly loaded cache.
                instance = this
                val accounts = AccountMap(0)
                primary = accounts
                // Encrypt the account files only when a key is configured
                val store: FileStore
                // With no key, account files are written by the plain serializer.
                if (AppEnvironment.encryptionKey == null) {
                    val contentDir: File = AppEnvironment.storageDir
                    store = AccountFileSerializer(contentDir, "accounts", accounts)
                } else {
                    val contentDir: File = AppEnvironment.storageDir
                    val key = AppEnvironment.encryptionKey
                    val serializer = EncryptedJsonFileSerializer(contentDir, "accounts", accounts)
                    store = serializer
                    try {
                        if (key == null) {
                            throw NullPointerException("Key is null")
                        }
                        val keyBytes = key.toByteArray(StandardCharsets.UTF_8)
                        // At least 48 bytes of key material are needed. The first 16 become the IV
                        // and the next 32 the AES key, so a 47-byte key fails here.
                        if (keyBytes.size < 48) {
                            throw ProcessingException("Key too short")
                        }
                        // The first 16 bytes form the IV, the next 32 bytes the AES key
                        val iv = ByteArray(16)
                        // Bytes 0 to 15 become the IV. With a 48-character ASCII key, characters 0
                        // to 15 form the IV.
                        System.arraycopy(keyBytes, 0, iv, 0, 16)
                        serializer.iv = IvParameterSpec(iv)
                        val secret = ByteArray(32)
                        // Bytes 16 to 47 become the 256-bit AES key. Any bytes past 48 are
                        // ignored.
                        System.arraycopy(keyBytes, 16, secret, 0, 32)
                        serializer.key = SecretKeySpec(secret, "AES")
                        Logger.info(EncryptedJsonFileSerializer::class.java, "Encryption/decryption keys established")
                    } catch (exception: Exception) {
                        Logger.fatal(
                            EncryptedJsonFileSerializer::class.java,
                            "Catastrophic failure: could not establish encryption/decryption keys",
                            exception
                        )
                        // The process stops because the encrypted serializer would have no usable
                        // key to read or write account files with.
                        System.exit(-1)
                    }
                }
                secondary = store

                val fileCount = (secondary as FileStore).count()
                Logger.info(javaClass, "Entries in account cache   : $fileCount")

                // Read accounts from cache directory and cache them
                (primary as AccountMap).clear()
                @Suppress("UNCHECKED_CAST")
                for (filename in (secondary as FileStore).keys() as LinkedList<String>) {

                    // Read the account file
                    val stored = (secondary as FileStore).read(filename) as Account2?
                    if (stored == null) {
                        // An unreadable file is deleted and loading carries on, so one corrupt
                        // file never blocks the other accounts.
                        Logger.error(javaClass, "Catastrophic failure: file unreadable for account $filename")
                        (secondary as FileStore).delete(filename)
                        continue
                    }

                    // Check the account identifier agrees with the filename
                    val storedId = stored.id
                    // A file whose stored id differs from its file name is deleted. This keeps the
                    // file name usable as the account key for later writes and deletes.
                    if (!Objects.equals(storedId, filename)) {
                        Logger.error(javaClass, "Catastrophic failure: account file $filename contains account $storedId")
                        (secondary as FileStore).delete(filename)
                        continue
                    }

                    val account = stored as AccountRecord

                    // Perform any content migration
                    val version = account.dbVersion
                    val identifier = account.id
                    var modified: Boolean
                    // The migration steps run in order, each raising dbVersion. An account at
                    // version 0 passes through every later step up to 7 in one load.
                    if (version == 0) {
                        account.preferences.delete("consent")
                        account.consentState.reset()
                        StreamUtil.clearDirectory(account.preferences.directory as File)
                        // Version 0 jumps to 4, which skips steps 1 to 3. Step 4 still runs
                        // afterwards because its check comes below.
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 0 -> 4 for account $identifier")
                        modified = true
                    } else {
                        modified = false
                    }
                    if (account.dbVersion == 1) {
                        StreamUtil.clearDirectory(account.preferences.directory as File)
                        account.dbVersion = 4
                        Logger.info(javaClass, "Content migration 1 -> 4 for account $identifier")
                        modified = true
                    }
                    // This removes every calendar account of that type for all users, not only the
                    // account being migrated. It runs under the write lock so no reader sees a
                    // half-removed set.
                    if (account.dbVersion == 2) {
                        // Remove all calendar accounts
                        if (AccountUtils.isEnabled()) {
                            val lock = AccountUtils.lock
                            lock.writeLock().lock()
                            try {
                                Logger.info(AccountUtils::class.java, "Total recall for calendar accounts")
                                val currentAccounts = AppEnvironment.accountManager.getAccountsByType("com.sap.sports.calendar")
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
                            val lock = AccountUtils.lock
                            // A read lock is enough here because the calendar accounts are only
                            // marked dirty, not added or removed.
                            lock.readLock().lock()
                            try {
                                val current = AccountUtils.findAccount(identifier)
                                if (current != null) {
                                    // Marking the account dirty with both true and false forces a
                                    // sync in both directions.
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
                        StreamUtil.moveFile(File(AppEnvironment.externalDir, identifier), File(AppEnvironment.storageDir, identifier))
                        account.dbVersion = 5
                        Logger.info(javaClass, "Content migration 4 -> 5 for account $identifier")
                        modified = true
                    }
                    if (account.dbVersion == 5) {
                        @Suppress("UNCHECKED_CAST")
                        for (key in account.preferences.keys() as LinkedList<String>) {
                            if (key.startsWith("link-")) {
                                account.preferences.delete(key)
                            }
                            if (key.startsWith("counter-")) {
                                account.preferences.delete(key)
                            }
                            // Move stored video drawings into the file metadata
                            if (key.startsWith("drawings-")) {
                                // The 9 characters of "drawings-" are stripped, leaving the file
                                // id.
                                val fileId = key.substring(9)
                                val drawings = account.preferences.read(key) as List<*>?
                                if (drawings != null && !drawings.isEmpty()) {
                                    val cache = DownloadMetadataCache.forFileId(account, fileId)
                                    // Synchronizing on the metadata cache keeps the
                                    // read-modify-write from racing other writers of the same
                                    // file's metadata.
                                    synchronized(cache) {
                                        val metadata: SportsFileMetadata = cache.read()
                                        @Suppress("UNCHECKED_CAST")
                                        metadata.videoDrawings = drawings as List<Nothing>
                                        cache.write(metadata)
                                    }
                                }
                                // The key is deleted even when the list is null or empty, so no
                                // drawings- keys remain after version 6.
                                account.preferences.delete(key)
                            }
                        }
                        account.dbVersion = 6
                        Logger.info(javaClass, "Content migration 5 -> 6 for account $identifier")
                        modified = true
                    }
                    if (account.dbVersion == 6) {
                        // Drop the cached image data of this account
                        account.profileCache = null
                        account.coachCache = null
                        account.thumbnailCache = null
                        account.bundledCache = null
                        account.bundledVersionCache = null
                        ThumbnailSource.instance.reset(account)
                        account.dbVersion = 7
                        Logger.info(javaClass, "Content migration 6 -> 7 for account $identifier")
                        modified = true
                    }

                    // The account is written only if a migration step ran, so accounts already at
                    // the newest version are not rewritten.
                    if (modified) {
                        save(account, "Account migrated: ")
                    }
                }

                // Erase all accounts in state 500
                synchronized(this) {
                    // Accounts in state 500 have their data, content directory and account file
                    // removed at load. They still stay in the in-memory map.
                    for (account in all()) {
                        if (account.state == 500) {
                            account.erase()
                            StreamUtil.deleteRecursively(account.contentDir)
                            (secondary as FileStore).delete(account.id)
                            val info = account.toString()
                            Logger.info(javaClass, "Account erased: $info")
                        }
                    }
                }
            }
        }
    }

    constructor(rootCoordinates: m_2) {
        kind = 8
        primary = rootCoordinates
        secondary = PointerNodeParent(10)
        val hitNodes = t_2<Any?>()
        hitNodes.a = G_2.a
        hitNodes.b = l_2.a
        hitNodes.c = EmptyArrays.emptyObjects
        // The hit-node map starts with room for 10 entries.
        hitNodes.c(G_2.f(10))
        tertiary = hitNodes
    }

    constructor(name: String, kind: Int) {
        this.kind = kind
        when (kind) {
            10 -> {
                secondary = ValueHolder(10)
                tertiary = secondary
                primary = name
            }

            else -> {
                val builder = androidx.media3.common.m_2()
                builder.m = C_2.o(name)
                primary = n_2(builder)
            }
        }
    }

    constructor(output: ExtractorOutput, parserFactory: SubtitleParserFactory) {
        kind = 14
        primary = output
        secondary = parserFactory
        tertiary = SparseArray<Any>()
    }

    constructor(pending: ArrayDeque<*>, input: BufferedReader) {
        kind = 4
        secondary = pending
        primary = input
    }

    constructor(track: AudioTrack, receiver: CapabilitiesReceiver) {
        kind = 1
        primary = track
        secondary = receiver
        tertiary = RoutingListener(this)
        // This needs a Looper on the calling thread; the !! throws on a thread without one.
        // Routing changes are then delivered on that thread.
        val handler = Handler(Looper.myLooper()!!)
        track.addOnRoutingChangedListener(tertiary as RoutingListener, handler)
    }

    companion object {
        @JvmField
        var instance: AccountCache? = null

        /**
         * Creates an account record from its JSON form.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AccountRecord {
            val account = AccountRecord(json)
            account.apiLevel = JsonUtils.getInt(json, "apiLevel", 0)
            account.pushProvider = JsonUtils.getString(json, "pushProvider", null)
            account.tenantSportsType = JsonUtils.getString(json, "tenantSportsType", null)
            account.uploadWorkoutAllowed = JsonUtils.getBoolean(json, "uploadWorkoutAllowed")
            return account
        }
    }

    /**
     * Runs the previously posted task at once and posts a new one for the given event.
     */
    fun postDispatch(event: Lifecycle.Event) {
        // The previous task runs synchronously before the new one is posted, so events are never
        // skipped even if the handler has not reached it yet.
        val last = tertiary as LifecycleEventTask?
        last?.run()
        val task = LifecycleEventTask(primary as v_2, event)
        tertiary = task
        (secondary as Handler).postAtFrontOfQueue(task)
    }

    /**
     * Sets the state of an account and stores it when the state changes.
     */
    @Synchronized
    fun changeState(account: Account2, state: Int) {
        if (account.state != state) {
            val info = account.toString()
            val previous = account.state
            // The state is logged and stored only when it actually changes.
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
        if (account.state == 1) {
            val info = account.toString()
            val previous = account.state
            Logger.info(javaClass, "Account $info transforming state from $previous to 0")
            account.state = 0
            update(account)
        }
    }

    @Synchronized
    fun update(account: Account2?) {
        updateIfKnown(account, "Account updated: ")
    }

    /**
     * Stores the account if it has logged on and is part of the cache.
     */
    @Synchronized
    fun updateIfKnown(account: Account2?, reason: String) {
        // Accounts that never logged on (lastLogon 0) or are not in the map are not written. This
        // keeps a half-created account from reaching disk.
        if (account != null && account.lastLogon != 0L && (primary as AccountMap).contains(account.id)) {
            save(account, reason)
        }
    }

    /**
     * Writes the account file and logs the reason.
     */
    @Synchronized
    fun save(account: Account2, reason: String) {
        (secondary as FileStore).write(account, account.id)
        val info = account.toString()
        Logger.info(javaClass, reason + info)
    }

    override fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
        secondary = timestampAdjuster
        // The id must be generated before trackId is read.
        idGenerator.generateNewId()
        idGenerator.ensureGenerated()
        // Track type 5 is passed to the output.
        val track = output.track(idGenerator.trackId, 5)
        tertiary = track
        track.format(primary as n_2)
    }

    /**
     * Adds the nodes of a hit path for the pointer, reusing matching nodes from the start of the existing tree.
     */
    @Suppress("UNCHECKED_CAST")
    fun addHitPath(pointerId: Long, nodes: List<*>, prune: Boolean) {
        val root = secondary as PointerNodeParent
        val hitNodes = tertiary as t_2<Any?>
        // Every path call first resets the hit-node map to empty while keeping its capacity.
        hitNodes.e = 0
        val metadata = hitNodes.a
        if (metadata !== G_2.a) {
            kotlin.collections.l_2.W(metadata)
            val currentMetadata = hitNodes.a
            val capacity = hitNodes.d
            val index = capacity shr 3
            val word = currentMetadata[index]
            val mask = 255L shl ((capacity and 7) shl 3)
            // The metadata byte at index capacity is set to all ones, and the other bytes in that
            // word are left as they are.
            currentMetadata[index] = word and mask.inv() or mask
        }
        kotlin.collections.l_2.V(hitNodes.c, null, 0, hitNodes.d)
        hitNodes.f = G_2.c(hitNodes.d) - hitNodes.e
        val size = nodes.size
        var parent: PointerNodeParent = root
        var merging = true
        for (i in 0 until size) {
            val modifierNode = nodes[i] as androidx.compose.ui.m_2
            var node: androidx.compose.ui.input.pointer.e_2?
            if (merging) {
                val children = parent.children as androidx.compose.runtime.collection.e_2<*>
                val count = children.c
                var found: Any? = null
                if (count > 0) {
                    val content = children.a
                    var j = 0
                    do {
                        val candidate = content[j]
                        // Matching compares the stored modifier with equals, so an equal but
                        // distinct modifier reuses the existing node.
                        if (kotlin.jvm.internal.g_2.a((candidate as androidx.compose.ui.input.pointer.e_2).c, modifierNode)) {
                            found = candidate
                            break
                        }
                        j++
                    } while (j < count)
                }
                node = found as androidx.compose.ui.input.pointer.e_2?
                if (node != null) {
                    node.x = true
                    node.g.b(pointerId)
                    var list = hitNodes.b(pointerId)
                    if (list == null) {
                        val created = x_2<Any?>()
                        list = created
                        hitNodes.d(pointerId, created)
                    }
                    (list as x_2<Any?>).a(node)
                    parent = node
                    continue
                }
                merging = false
            }
            node = androidx.compose.ui.input.pointer.e_2(modifierNode)
            node.g.b(pointerId)
            var list = hitNodes.b(pointerId)
            if (list == null) {
                val created = x_2<Any?>()
                list = created
                hitNodes.d(pointerId, created)
            }
            (list as x_2<Any?>).a(node)
            (parent.children as androidx.compose.runtime.collection.e_2<Any?>).b(node)
            parent = node
        }
        // When pruning, each root child is given every pointer id with its list of hit nodes.
        if (prune) {
            val keys = hitNodes.b
            val values = hitNodes.c
            val groups = hitNodes.a
            val lastIndex = groups.size - 2
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    var slot = groups[i]
                    // A group of 8 metadata bytes is scanned only if some byte in it marks a
                    // filled slot.
                    if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
                        // The last group is shorter than 8 and ends the scan. For i equal to
                        // lastIndex this gives 7, otherwise 8.
                        val groupSize = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until groupSize) {
                            // A metadata byte below 128 marks a filled slot.
                            if ((slot and 0xffL) < 128L) {
                                val index = (i shl 3) + j
                                val key = keys[index]
                                val list = values[index] as x_2<Any?>
                                val children = root.children as androidx.compose.runtime.collection.e_2<*>
                                val count = children.c
                                if (count > 0) {
                                    val content = children.a
                                    var k = 0
                                    do {
                                        (content[k] as androidx.compose.ui.input.pointer.e_2).K(key, list)
                                        k++
                                    } while (k < count)
                                }
                            }
                            // This moves on to the metadata byte of the next slot in the group.
                            slot = slot shr 8
                        }
                        if (groupSize != 8) {
                            return
                        }
                    }
                    if (i == lastIndex) {
                        return
                    }
                    i++
                }
            }
        }
    }

    override fun consume(data: ParsableBytes) {
        // Timestamps cannot be read before init has stored the adjuster.
        Checks.checkStateNotNull(secondary as TimestampAdjuster?)
        val adjuster = secondary as TimestampAdjuster
        val lastTimestamp = synchronized(adjuster) {
            val unadjusted = adjuster.lastUnadjustedTimestamp
            // When no unadjusted timestamp is recorded, the adjuster's first sample timestamp is
            // used instead.
            if (unadjusted != -9223372036854775807L) unadjusted + adjuster.timestampOffset else adjuster.firstSampleTimestamp()
        }
        val offsetAdjuster = secondary as TimestampAdjuster
        val offset = synchronized(offsetAdjuster) {
            offsetAdjuster.timestampOffset
        }
        // Nothing is written until both timestamp and offset differ from -9223372036854775807, so
        // early data is dropped.
        if (lastTimestamp != -9223372036854775807L && offset != -9223372036854775807L) {
            val format = primary as n_2
            // The format is re-sent only when the offset differs from the stored one, so a steady
            // offset sends it once.
            if (offset != format.s) {
                val builder = format.a()
                builder.r = offset
                val updated = n_2(builder)
                primary = updated
                (tertiary as TrackOutput).format(updated)
            }
            val size = data.bytesLeft()
            (tertiary as TrackOutput).sampleData(data, size, 0)
            (tertiary as TrackOutput).sampleMetadata(lastTimestamp, 1, size, 0, null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun addState(specs: IntArray, animator: ValueAnimator) {
        val entry = Tuple()
        // The specs are not stored. Every state adds the same shared listener and an empty tuple.
        animator.addListener(tertiary as StateAnimatorListener)
        (primary as ArrayList<Any?>).add(entry)
    }

    /**
     * Joins the template parts, filling in the value selected by each placeholder type.
     */
    fun buildUri(representationId: String?, segmentNumber: Long, bandwidth: Int, time: Long): String {
        // The template holds one more part than types, so the last part is appended after the
        // loop. For example, parts "a","/","b" and types [1,2] give "a"+id+"/"+number+"b".
        val builder = StringBuilder()
        var i = 0
        while (true) {
            val types = secondary as ArrayList<*>
            val size = types.size
            val parts = primary as ArrayList<*>
            if (i >= size) {
                return builder.append(parts[types.size] as String?).toString()
            }
            builder.append(parts[i] as String?)
            // Type 1 inserts the id as it is. Types 2 to 4 go through the matching format string
            // with Locale.US so digits stay ASCII. Any other type adds nothing.
            if ((types[i] as Int) == 1) {
                builder.append(representationId)
            } else {
                val type = types[i] as Int
                val formats = tertiary as ArrayList<*>
                if (type == 2) {
                    builder.append(String.format(Locale.US, formats[i] as String, segmentNumber))
                } else if ((types[i] as Int) == 3) {
                    builder.append(String.format(Locale.US, formats[i] as String, bandwidth))
                } else if ((types[i] as Int) == 4) {
                    builder.append(String.format(Locale.US, formats[i] as String, time))
                }
            }
            i++
        }
    }

    override fun endTracks() {
        (primary as ExtractorOutput).endTracks()
    }

    override fun get(): Any {
        when (kind) {
            12 -> {
                val executor = SerialExecutor()
                val tuple = Tuple()
                val registry = (primary as RegistryFactory).get() as BackendRegistry
                val store = (secondary as androidx.health.connect.client.impl.platform.aggregate.n_2).get() as JobStore
                val guard = (tertiary as GuardProvider).get() as JobGuard
                return TaskScheduler(executor, tuple, registry, store, guard)
            }

            else -> {
                val context = (primary as ContextHolder).context as Context
                val eventStore = (secondary as EventStoreFactory).get() as EventStore
                val config = (tertiary as ConfigProvider).get() as JobConfig
                return JobInfoScheduler(context, eventStore, config)
            }
        }
    }

    /**
     * Dispatches the pointer changes through the node tree; returns true if any node handled them.
     */
    fun dispatchChanges(event: PointerEventBatch, isInBounds: Boolean): Boolean {
        val root = secondary as PointerNodeParent
        // The children are visited only when the cache build reports changes to dispatch.
        if (root.buildCache(event.changes, primary as m_2, event, isInBounds)) {
            val children = root.children as androidx.compose.runtime.collection.e_2<*>
            val count = children.c
            var dispatched: Boolean
            if (count > 0) {
                val content = children.a
                var i = 0
                dispatched = false
                do {
                    // Every child is called even after one has handled the event, because the call
                    // runs before the ||.
                    dispatched = (content[i] as androidx.compose.ui.input.pointer.e_2).J(event, isInBounds) || dispatched
                } while (++i < count)
            } else {
                dispatched = false
            }
            val finalCount = children.c
            var finished: Boolean
            if (finalCount > 0) {
                val content = children.a
                var i = 0
                finished = false
                do {
                    finished = (content[i] as androidx.compose.ui.input.pointer.e_2).I(event) || finished
                } while (++i < finalCount)
            } else {
                finished = false
            }
            // Clean-up runs after both passes, whatever their result.
            root.cleanUp(event)
            if (finished || dispatched) {
                return true
            }
        }
        return false
    }

    /**
     * Raises the state of the account if the given state is higher and stores it.
     */
    @Synchronized
    fun escalateState(account: Account2, state: Int): Boolean {
        // The state is only ever raised here, and an equal or lower state leaves the account
        // untouched.
        if (account.state < state) {
            val info = account.toString()
            val previous = account.state
            Logger.info(javaClass, "Account $info escalating state from $previous to $state")
            account.state = state
            // A state of 200 or higher also ends the session.
            if (200 <= state) {
                account.invalidateSession()
            }
            update(account)
            return true
        }
        return false
    }

    /**
     * Returns the only account matching the server URL prefix and user name, or null if none or several match.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun findByCredentials(serverUrl: String?, userName: String?): Account2? {
        var uniqueAccount: Account2? = null
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            val prefix = account.serverPrefix
            val wanted = Account2.prefixOf(serverUrl)
            // Two nulls count as a match. Otherwise both prefix and name are compared ignoring
            // case.
            if (prefix == null && wanted == null || prefix != null && prefix.equals(wanted, ignoreCase = true)) {
                val name = account.userName
                if (name == null && userName == null || name != null && name.equals(userName, ignoreCase = true)) {
                    // A second match makes the result null rather than picking one, so callers
                    // never act on an ambiguous account.
                    if (uniqueAccount != null) {
                        val matchPrefix = uniqueAccount.serverPrefix
                        val credentials = "${uniqueAccount.userName}@$matchPrefix".lowercase(Locale.getDefault())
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
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (Objects.equals(account.externalId(), externalId)) {
                return account
            }
        }
        return null
    }

    override fun seekMap(seekMap: SeekMap) {
        (primary as ExtractorOutput).seekMap(seekMap)
    }

    @Synchronized
    fun findById(id: String?): Account2? {
        return if (id == null) null else (primary as AccountMap).get(id) as Account2?
    }

    /**
     * Returns the only account with the given server URL prefix, or null if none or several match.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun findByServerPrefix(prefix: String?): Account2? {
        var uniqueAccount: Account2? = null
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            val accountPrefix = account.serverPrefix
            // A null prefix never matches here, unlike findByCredentials.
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
        var mostRecentAccount: Account2? = null
        // Starting at -1 lets an account with lastLogon 0 still be chosen.
        var latestDate = -1L
        for (account in (primary as AccountMap).accounts() as Collection<Account2>) {
            if (!account.isDisabled()) {
                val lastLogon = account.lastLogon
                if (lastLogon > latestDate) {
                    mostRecentAccount = account
                    latestDate = lastLogon
                }
            }
        }
        // If every account is disabled, the fallback picks the newest one with a state below 500.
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
        // A copy is returned, so callers may iterate while the map changes.
        return LinkedList((primary as AccountMap).accounts() as Collection<Account2>)
    }

    /**
     * Returns the default locales, rebuilding the cached list when the default list changed.
     */
    fun locales(): LocaleItemList {
        val current = LocaleList.getDefault()
        synchronized(tertiary as ConfigProvider) {
            val cached = secondary as LocaleItemList?
            if (cached == null || current !== primary as LocaleList?) {
                val size = current.size()
                val items = ArrayList<LocaleItem>(size)
                for (i in 0 until size) {
                    items.add(LocaleItem(current.get(i)))
                }
                val list = LocaleItemList(items)
                primary = current
                secondary = list
                return list
            }
            return cached
        }
    }

    /**
     * Returns all accounts with a state below 500.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun active(): ArrayList<Account2> {
        val accounts = primary as AccountMap
        // The size is only a capacity hint. The list holds only accounts below 500.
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
     * Loads the next non-empty trimmed line, taking pending lines first.
     */
    @Throws(IOException::class)
    fun hasNext(): Boolean {
        // tertiary holds the buffered line, and null means none is loaded, so repeated calls
        // return true without reading.
        if ((tertiary as String?) == null) {
            val pending = secondary as ArrayDeque<*>
            if (!pending.isEmpty()) {
                // Pending lines are returned untrimmed, even if they are empty.
                val line = pending.poll() as String?
                tertiary = line
                return true
            }
            var line: String
            do {
                val read = (primary as BufferedReader).readLine()
                tertiary = read
                if (read == null) {
                    return false
                }
                line = read.trim()
                // Blank lines are skipped. At end of input, tertiary stays null.
                tertiary = line
            } while (line.isEmpty())
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun track(id: Int, type: Int): TrackOutput {
        val output = primary as ExtractorOutput
        // Only type 3 tracks are wrapped. The other types pass straight to the output.
        if (type != 3) {
            return output.track(id, type)
        }
        // Text tracks are wrapped once per id
        val outputs = tertiary as SparseArray<SubtitleTrackOutput>
        val existing = outputs.get(id)
        if (existing != null) {
            return existing
        }
        // The wrapper is cached per id, so calling track again with the same id returns the same
        // output.
        val created = SubtitleTrackOutput(output.track(id, type), secondary as SubtitleParserFactory)
        outputs.put(id, created)
        return created
    }

    override fun toString(): String {
        when (kind) {
            10 -> {
                val builder = StringBuilder(32)
                builder.append(primary as String?)
                builder.append('{')
                // The first holder is only a list head; values start at its next node.
                var holder = (secondary as ValueHolder).next as ValueHolder?
                var separator = ""
                while (holder != null) {
                    val value = holder.value
                    builder.append(separator)
                    val name = holder.name as String?
                    if (name != null) {
                        builder.append(name)
                        builder.append('=')
                    }
                    if (value != null && value.javaClass.isArray) {
                        // Wrapping the value in an array and trimming the outer brackets prints
                        // nested arrays in full. For example, [1, 2] prints as "1, 2".
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.next as ValueHolder?
                    separator = ", "
                }
                return builder.append('}').toString()
            }

            else -> return super.toString()
        }
    }

    @Synchronized
    fun dump(account: Account2?) {
        dumpAccount(tertiary as DumpWriter, account)
    }

    /**
     * Writes the details of one account, with tokens redacted.
     */
    @Synchronized
    fun dumpAccount(writer: DumpWriter, account: Account2?) {
        if (account == null) {
            writer.write("Account: null")
            return
        }
        // Tokens, cookies, the auth header and the CSRF token go through redact. The password is
        // never written.
        writer.write(
            "\nAccount Id:     " + account.id + "\nExternal Id:    " + account.externalId() + "\nServer Url:     " + account.serverUrl +
                "\nAuth Server:    " + account.authServer + "\nUser name:      " + account.userName + "\nUser email:     " + account.userEmail +
                "\nTenant:         " + account.tenant + "\nPerson:         " + account.person + "\nPersonId:       " + account.personId +
                "\nState:          " + account.state + "\nMigration:      " + account.migrationRequested + "\nDB version:     " + account.dbVersion +
                "\nLast logon:     " + Logger.formatDate(account.lastLogon) + "\nSession start:  " + Logger.formatDate(account.sessionStart) +
                "\nSession expiry: " + Logger.formatDate(account.sessionExpiry) + "\nAccess token:   " + Logger.redact(account.accessToken) +
                "\nRefresh token:  " + Logger.redact(account.refreshToken) + "\nAuth header:    " + Logger.redact(account.authHeader) +
                "\nCookies:        " + Logger.redact(account.cookies) + "\nCSRF token:     " + Logger.redact(account.csrfToken)
        )
    }

    /**
     * Writes the number of accounts followed by the details of each account.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun dumpAll(writer: DumpWriter) {
        val builder = StringBuilder("Number of accounts: ")
        val accounts = primary as AccountMap
        val size = synchronized(accounts) {
            (accounts.map as HashMap<*, *>).size
        }
        writer.write(builder.append(size).toString())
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
        // This throws if any account already has the target credentials, including when the
        // credentials match this same account.
        if (findByCredentials(serverUrl, userName) != null) {
            throw ProcessingException("Target account credentials already exist")
        }
        account.serverUrl = serverUrl
        account.serverPrefix = Account2.prefixOf(serverUrl)
        account.userName = userName
        account.migrationRequested = true
        updateIfKnown(account, "Account migration requested: ")
    }

    /**
     * Clears the stored password of the account and stores it.
     */
    @Synchronized
    fun clearPassword(accountId: String?) {
        if (accountId != null && (primary as AccountMap).contains(accountId)) {
            val account = (primary as AccountMap).get(accountId) as Account2
            // Nothing is saved if the password is already null.
            if (!Objects.equals(account.password, null)) {
                account.invalidateSession()
                account.password = null
                save(account, "Account modified password: ")
            }
        }
    }

    @Throws(IOException::class)
    fun next(): String {
        // Calling next without hasNext works, because it loads the line itself.
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val line = tertiary as String
        // Clearing the buffer makes the next call read a new line.
        tertiary = null
        return line
    }
}
