/*
 * One class serves several unrelated jobs, picked by the kind code that each constructor sets,
 * with three untyped slots, primary, secondary and tertiary, whose contents differ per kind. Each
 * constructor fills the slots for its kind, and the methods of that kind cast the slots back to
 * the types that constructor stored, so calling a method on an object built for another kind fails
 * at a cast or misreads data. State crosses calls only through the slots: the line iterator holds
 * the loaded line until next() clears it, the locale cache holds the last default list with its
 * converted copy, and the section reader holds the format and track output from init for consume.
 * Only get and toString branch on kind themselves.
 */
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
import appctx.ContextHolder
import audio.CapabilitiesReceiver
import audio.RoutingListener
import backend.BackendRegistry
import com.sap.sports.teamone.v2.application.PointerNodeParent
import compat.EmptyArrays
import diag.GuardProvider
import diag.ValueHolder
import dispatch.LifecycleEventTask
import exec.SerialExecutor
import extract.ExtractorOutput
import extract.SeekMap
import extract.TrackOutput
import factory.InstanceFactory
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
import persist.EventStore
import provider.ConfigProvider
import scheduling.TaskScheduler
import stores.EventStoreFactory
import subtitle.SubtitleParserFactory
import subtitle.SubtitleTrackOutput
import support.Tuple
import ts.SectionReader
import ts.TrackIdGenerator
import java.io.BufferedReader
import java.io.IOException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Locale
import java.util.NoSuchElementException

/**
 * Library code that R8 merged into AccountCache (one class with a kind switch), moved here unchanged
 * from AccountCache.kt; not built (build-excluded.txt, copy of served libraries). The kinds are:
 * 1 media3 DefaultAudioSink routing listener; 4 media3 HLS line iterator (hasNext/next);
 * 5 Material StateListAnimator (addState); 6 Compose locale-list cache (locales); 8 Compose
 * HitPathTracker (addHitPath/dispatchChanges); 9 lifecycle-service ServiceLifecycleDispatcher
 * (postDispatch); 10 Guava MoreObjects.ToStringHelper (toString); 11/12 datatransport scheduling
 * factories (get); 14 media3 SubtitleTranscodingExtractorOutput (track/seekMap/endTracks);
 * (name, kind) other than 10: media3 PassthroughSectionPayloadReader (init/consume); buildUri:
 * media3 DASH UrlTemplate. The fields are the shared ones that AccountCache keeps too.
 */
class AccountCacheMergedLibraries : SectionReader, InstanceFactory, ExtractorOutput {

    // Constructor properties
    @JvmField
    val kind: Int
    /**
     * Third slot, per kind a listener, the locale lock, the hit-node structure, the last posted
     * task, a track output, the subtitle outputs by id, the current line or the template formats.
     */
    @JvmField
    var tertiary: Any? = null
    /**
     * First slot, per kind the main input, such as the audio track, reader, wrapped output,
     * format, cached locale list or name.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second slot, per kind a helper such as the handler, receiver, root node, timestamp adjuster
     * or pending lines.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores the slots exactly as given; only this constructor can prepare the kinds whose slots
     * no other constructor fills, such as the providers that get() reads and the three lists that
     * buildUri() reads.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?, tertiary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * The no-argument Handler binds to the calling thread's looper; tertiary stays null, so the
     * first postDispatch has no earlier task to run.
     */
    constructor(owner: w_2) {
        kind = 9
        primary = v_2(owner)
        secondary = Handler()
    }

    /**
     * Kinds other than 5 and 6 leave all three slots null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                primary = ArrayList<Any?>()
                secondary = null
                // The listener gets this object, and addState attaches this same instance to every
                // animator.
                tertiary = StateAnimatorListener(this, 1)
            }

            6 -> {
                // Only the lock is set; primary and secondary stay null, so the first locales()
                // call always builds the list.
                tertiary = ConfigProvider(10)
            }

        }
    }

    constructor(rootCoordinates: m_2) {
        kind = 8
        primary = rootCoordinates
        // The secondary node is the root under which addHitPath hangs every path and whose
        // children dispatchChanges walks.
        secondary = PointerNodeParent(10)
        val hitNodes = t_2<Any?>()
        hitNodes.a = G_2.a
        hitNodes.b = l_2.a
        hitNodes.c = EmptyArrays.emptyObjects
        hitNodes.c(G_2.f(10))
        // addHitPath reads this structure by pointer id with b and stores new lists with d.
        tertiary = hitNodes
    }

    constructor(name: String, kind: Int) {
        this.kind = kind
        when (kind) {
            10 -> {
                secondary = ValueHolder(10)
                // Both slots point at the same head holder; toString starts from its next, so the
                // head itself is never printed.
                tertiary = secondary
                primary = name
            }

            else -> {
                val builder = androidx.media3.common.m_2()
                builder.m = C_2.o(name)
                // The name passes through C_2.o into field m of the builder; the n_2 built from it
                // is what init sends to the track and consume may replace.
                primary = n_2(builder)
            }
        }
    }

    constructor(output: ExtractorOutput, parserFactory: SubtitleParserFactory) {
        kind = 14
        primary = output
        secondary = parserFactory
        // Starts empty and gains one wrapper per text track id in track().
        tertiary = SparseArray<Any>()
    }

    constructor(pending: ArrayDeque<*>, input: BufferedReader) {
        kind = 4
        secondary = pending
        // tertiary starts null, so the first hasNext() fetches a line.
        primary = input
    }

    constructor(track: AudioTrack, receiver: CapabilitiesReceiver) {
        kind = 1
        primary = track
        secondary = receiver
        tertiary = RoutingListener(this)
        // The calling thread must have a looper, or the !! throws; routing callbacks are then
        // delivered on this thread.
        val handler = Handler(Looper.myLooper()!!)
        track.addOnRoutingChangedListener(tertiary as RoutingListener, handler)
    }

    /**
     * Runs the previously posted task at once and posts a new one for the given event.
     */
    fun postDispatch(event: Lifecycle.Event) {
        // Running the previous task here makes its event take effect before the new one, in call
        // order; the new task is then put ahead of all messages already queued.
        val last = tertiary as LifecycleEventTask?
        last?.run()
        val task = LifecycleEventTask(primary as v_2, event)
        tertiary = task
        (secondary as Handler).postAtFrontOfQueue(task)
    }

    override fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
        // consume checks this adjuster first, so init must run before any consume.
        secondary = timestampAdjuster
        idGenerator.generateNewId()
        idGenerator.ensureGenerated()
        val track = output.track(idGenerator.trackId, 5)
        tertiary = track
        // The track receives the format built in the name constructor.
        track.format(primary as n_2)
    }

    /**
     * Adds the nodes of a hit path for the pointer, reusing matching nodes from the start of the existing tree.
     */
    @Suppress("UNCHECKED_CAST")
    fun addHitPath(pointerId: Long, nodes: List<*>, prune: Boolean) {
        val root = secondary as PointerNodeParent
        val hitNodes = tertiary as t_2<Any?>
        hitNodes.e = 0
        val metadata = hitNodes.a
        // Skipped while a is still the shared G_2.a value from the constructor, so that shared
        // array is never written.
        if (metadata !== G_2.a) {
            kotlin.collections.l_2.W(metadata)
            val currentMetadata = hitNodes.a
            val capacity = hitNodes.d
            // Sets byte number capacity of the words to 255: for capacity 13, index is 1 and the
            // mask covers bits 40 to 47 of word 1.
            val index = capacity shr 3
            val word = currentMetadata[index]
            val mask = 255L shl ((capacity and 7) shl 3)
            currentMetadata[index] = word and mask.inv() or mask
        }
        kotlin.collections.l_2.V(hitNodes.c, null, 0, hitNodes.d)
        hitNodes.f = G_2.c(hitNodes.d) - hitNodes.e
        val size = nodes.size
        var parent: PointerNodeParent = root
        // While true, each path node is looked up among the current parent's children; after the
        // first miss every remaining node is new. With root→A→B and a path A, C, D, A is reused,
        // then C is created under A and D under C.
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
                        // A child matches when g_2.a holds for its field c and the modifier node;
                        // the first match in child order wins.
                        if (kotlin.jvm.internal.g_2.a((candidate as androidx.compose.ui.input.pointer.e_2).c, modifierNode)) {
                            found = candidate
                            break
                        }
                        j++
                    } while (j < count)
                }
                node = found as androidx.compose.ui.input.pointer.e_2?
                if (node != null) {
                    // A reused node is marked with x, gets the pointer id in g and joins the
                    // pointer's list before the walk descends into it.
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
            // New nodes are added both to the pointer's list and as the last child of the current
            // parent, then become the parent.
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
        // With prune set, every entry whose metadata byte passes the test below is handed with its
        // key to K on each child of the root.
        if (prune) {
            val keys = hitNodes.b
            val values = hitNodes.c
            val groups = hitNodes.a
            val lastIndex = groups.size - 2
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    var slot = groups[i]
                    // Words that fail this test are skipped whole, without looking at their bytes.
                    if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
                        // Gives 8 for every word before the last and 7 for the last: with
                        // lastIndex 3 and i 1, (−2).inv() is 1 and ushr 31 gives 0; with i 3,
                        // 0.inv() is −1 and ushr 31 gives 1.
                        val groupSize = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until groupSize) {
                            // A byte with its top bit clear selects the entry at index i·8 + j;
                            // shifting the word by 8 then brings the next byte down.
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
                            slot = slot shr 8
                        }
                        // A short group is the last one, so the scan ends there.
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
        Checks.checkStateNotNull(secondary as TimestampAdjuster?)
        val adjuster = secondary as TimestampAdjuster
        // The sample time is the last unadjusted time plus the offset, or firstSampleTimestamp()
        // when no unadjusted time is set yet, read under the adjuster's lock.
        val lastTimestamp = synchronized(adjuster) {
            val unadjusted = adjuster.lastUnadjustedTimestamp
            if (unadjusted != -9223372036854775807L) unadjusted + adjuster.timestampOffset else adjuster.firstSampleTimestamp()
        }
        val offsetAdjuster = secondary as TimestampAdjuster
        val offset = synchronized(offsetAdjuster) {
            offsetAdjuster.timestampOffset
        }
        // While either value is the sentinel, the payload is dropped and its bytes stay unread.
        if (lastTimestamp != -9223372036854775807L && offset != -9223372036854775807L) {
            val format = primary as n_2
            // The format is rebuilt and resent only when the offset differs from its field s, so
            // the track sees one new format per offset change.
            if (offset != format.s) {
                val builder = format.a()
                builder.r = offset
                val updated = n_2(builder)
                primary = updated
                (tertiary as TrackOutput).format(updated)
            }
            // All remaining bytes go out as one sample stamped with the time computed above.
            val size = data.bytesLeft()
            (tertiary as TrackOutput).sampleData(data, size, 0)
            (tertiary as TrackOutput).sampleMetadata(lastTimestamp, 1, size, 0, null)
        }
    }

    /**
     * Entries keep their call order in primary; nothing here removes them.
     */
    @Suppress("UNCHECKED_CAST")
    fun addState(specs: IntArray, animator: ValueAnimator) {
        val entry = Tuple(specs, animator)
        // Each state keeps its specs and animator; every animator gets the same shared listener.
        animator.addListener(tertiary as StateAnimatorListener)
        (primary as ArrayList<Any?>).add(entry)
    }

    /**
     * Joins the template parts, filling in the value selected by each placeholder type.
     */
    fun buildUri(representationId: String?, segmentNumber: Long, bandwidth: Int, time: Long): String {
        // Part i goes before placeholder i and parts[types.size] is the tail, so parts needs one
        // entry more than types. With parts "a/", "/seg-", ".m4s", types 1, 2 and format "%05d" at
        // index 1, id "v1" and segment 7 give "a/v1/seg-00007.m4s".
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
            // Type 1 uses no format entry; types other than 1 to 4 add nothing, and Locale.US
            // keeps the digits ASCII under any default locale.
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

    /**
     * Passed straight to the wrapped output; text tracks need no extra step here.
     */
    override fun endTracks() {
        (primary as ExtractorOutput).endTracks()
    }

    /**
     * Nothing is cached: each call asks every provider again and returns a new scheduler; kind 12
     * builds a TaskScheduler, any other kind a JobInfoScheduler.
     */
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
        // Nothing reaches the nodes unless buildCache accepts the event.
        if (root.buildCache(event.changes, primary as m_2, event, isInBounds)) {
            val children = root.children as androidx.compose.runtime.collection.e_2<*>
            val count = children.c
            var dispatched: Boolean
            if (count > 0) {
                val content = children.a
                var i = 0
                dispatched = false
                do {
                    // The call comes before ||, so every child runs J even after an earlier one
                    // returned true.
                    dispatched = (content[i] as androidx.compose.ui.input.pointer.e_2).J(event, isInBounds) || dispatched
                } while (++i < count)
            } else {
                dispatched = false
            }
            // The count is read again, so the second pass covers the children as they are after
            // the first.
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
            // Runs after both passes whenever buildCache accepted the event, whatever the children
            // returned.
            root.cleanUp(event)
            if (finished || dispatched) {
                return true
            }
        }
        return false
    }

    /**
     * Forwarded unchanged to the wrapped output.
     */
    override fun seekMap(seekMap: SeekMap) {
        (primary as ExtractorOutput).seekMap(seekMap)
    }

    /**
     * Returns the default locales, rebuilding the cached list when the default list changed.
     */
    fun locales(): LocaleItemList {
        // The check uses identity, so an equal but newly created default list also triggers a
        // rebuild.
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
                // Both slots change together under the lock, so another caller never sees a list
                // paired with a different source.
                primary = current
                secondary = list
                return list
            }
            return cached
        }
    }

    /**
     * Loads the next non-empty trimmed line, taking pending lines first.
     */
    @Throws(IOException::class)
    fun hasNext(): Boolean {
        // A line already loaded is kept, so repeated hasNext() calls do not skip lines.
        if ((tertiary as String?) == null) {
            val pending = secondary as ArrayDeque<*>
            if (!pending.isEmpty()) {
                // Pending lines are returned as queued, without trimming or skipping empty ones.
                val line = pending.poll() as String?
                tertiary = line
                return true
            }
            var line: String
            do {
                val read = (primary as BufferedReader).readLine()
                tertiary = read
                // At end of input the slot is null again, so a later call tries the reader once
                // more.
                if (read == null) {
                    return false
                }
                line = read.trim()
                // Read lines are trimmed, and blank ones are skipped.
                tertiary = line
            } while (line.isEmpty())
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun track(id: Int, type: Int): TrackOutput {
        // Tracks of other types are not stored here, so each call goes to the wrapped output.
        val output = primary as ExtractorOutput
        if (type != 3) {
            return output.track(id, type)
        }
        // Text tracks are wrapped once per id
        val outputs = tertiary as SparseArray<SubtitleTrackOutput>
        val existing = outputs.get(id)
        if (existing != null) {
            return existing
        }
        val created = SubtitleTrackOutput(output.track(id, type), secondary as SubtitleParserFactory)
        outputs.put(id, created)
        return created
    }

    override fun toString(): String {
        when (kind) {
            10 -> {
                // With name "Foo", a named value 1, an unnamed 2 and an int array 1, 2, the result
                // is "Foo{a=1, 2, [1, 2]}".
                val builder = StringBuilder(32)
                builder.append(primary as String?)
                builder.append('{')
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
                        // Wrapping the value in a one-element array lets deepToString print
                        // primitive and nested arrays alike; cutting the outer brackets turns
                        // "[[1, 2]]" into "[1, 2]".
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


    @Throws(IOException::class)
    fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val line = tertiary as String
        // Clearing the slot makes the next hasNext() fetch a new line.
        tertiary = null
        return line
    }
}
