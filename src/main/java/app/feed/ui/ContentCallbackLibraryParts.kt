/*
 * One class serves many unrelated roles, chosen by the constructor through kind, with target and
 * state holding that role's objects. For example, the codec adapter keeps a MediaCodec and a
 * loudness registry, the layout records keep a holder map and a detached-holder collection, and
 * the program association reader keeps a scratch bit array and a TsExtractor. Every method casts
 * target or state to the type its role stores, so calling a method of another role fails with
 * ClassCastException. The codec methods forward to MediaCodec with offset 0 and zero timeouts, the
 * layout methods move InfoRecords between the map and InfoRecord.pool, and transformMatrixToWindow
 * recurses up the view parents.
 */
package app.feed.ui

import android.content.Context
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import android.view.View
import android.view.WindowInsetsAnimation
import androidx.cardview.widget.CardView
import androidx.compose.foundation.lazy.layout.t_2
import androidx.compose.ui.layout.Y_2
import androidx.compose.ui.layout.Z_2
import androidx.compose.ui.platform.P_2
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.utils.StopWorkRunnable
import animation.ItemHolderInfo
import backends.CreationContextFactory
import backends.CreationContextFactoryProvider
import backends.MetadataBackendRegistry
import com.google.common.collect.ImmutableList
import decoder.CryptoInfo
import extractor.Extractor
import extractor.ExtractorOutput
import extractor.ParsableBitArray
import extractors.ConstructorSupplier
import factories.InstanceFactory
import hls.MediaPlaylist
import hls.MultivariantPlaylist
import hls.PlaylistParser
import hls.PlaylistParserFactory
import inject.Provider
import insets.CompatInsets
import media.FilteringParser
import media.LoudnessCodecRegistry
import mediacodec.CodecAdapter
import mediacodec.FrameRenderedListenerAdapter
import mediautil.Assertions
import mediautil.ParsableByteArray
import mediautil.TimestampAdjuster
import mediautil.Util
import playlist.DefaultPlaylistParserFactory
import recycler.BaseViewHolder
import recycler.InfoRecord
import tasks.TaskExecutor
import text.Strings
import transportstream.PmtReader
import transportstream.SectionPayloadReader
import transportstream.SectionReader
import transportstream.TrackIdGenerator
import transportstream.TsExtractor
import upstream.LoadableParser
import video.FrameRenderedListener
import java.lang.reflect.Constructor
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

// Library code that R8 merged into app.feed.ui.ContentCallback, moved here unchanged: media3
// TsExtractor.PatReader (kind 1), SynchronousMediaCodecAdapter with LoudnessCodecController (kind 3),
// RecyclerView ViewInfoStore (kind 4), DefaultExtractorsFactory.ExtensionLoader (kind 6),
// LazyLayoutItemReusePolicy (kind 7), CalculateMatrixToWindowApi21 (kind 8),
// WindowInsetsAnimationCompat.BoundsCompat (kind 9), WorkLauncherImpl.stopWork (kind 10),
// CardViewDelegate.setShadowPadding (kind 13), HLS FilteringHlsPlaylistParserFactory (kind 15),
// datatransport MetadataBackendRegistry_Factory and the Health Connect binding key.
class ContentCallbackLibraryParts(val kind: Int, var target: Any?,
        val state: Any?) : SectionPayloadReader, PlaylistParserFactory, CodecAdapter,
        Z_2, P_2, Provider {

    /**
     * Kind 4: target is keyed by holder with InfoRecord values, and state is the collection
     * scanned in onViewDetached.
     */
    constructor() : this(4, androidx.collection.J_2<Any?, Any?>(0), androidx.collection.m_2<Any?>(null))

    /**
     * Kind 10: target holds the Processor, and state holds the TaskExecutor that stopWork posts
     * to.
     */
    constructor(processor: Processor, workTaskExecutor: TaskExecutor) : this(10, processor, workTaskExecutor)

    /**
     * Kind 3. On API 35+ the codec is added to the registry only when no controller exists or the
     * controller accepted it. The checkState fails if the codec is already in the set.
     */
    constructor(codec: MediaCodec, loudnessRegistry: LoudnessCodecRegistry?) : this(3, codec, loudnessRegistry) {
        // Below API 35, or without a registry, the codec is only stored, with no loudness
        // registration.
        if (Util.SDK_INT >= 35 && loudnessRegistry != null) {
            val controller = loudnessRegistry.controller as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                // The add is the argument of checkState, so it runs every time this line is
                // reached; the check fails only when the codec was already present.
                Assertions.checkState((loudnessRegistry.codecs as HashSet<Any?>).add(codec))
            }
        }
    }

    /**
     * Kind 7. The map is only scratch for counting in h and is cleared on every call.
     */
    constructor(contentFactory: t_2) : this(7, contentFactory, LinkedHashMap<Any?, Int>())

    /**
     * Kind 9: the lower bound goes to target and the upper bound to state, which is the order
     * toString prints them in.
     */
    constructor(bounds: WindowInsetsAnimation.Bounds) : this(9, CompatInsets.fromPlatform(bounds.lowerBound),
            CompatInsets.fromPlatform(bounds.upperBound))

    /**
     * Kind 15. ImmutableList.copyOf keeps later changes to the passed list from showing here.
     */
    constructor(list: ImmutableList<*>, values: IntArray) : this(15, ImmutableList.copyOf(list), values)

    /**
     * Kind 13 leaves target null; setShadowPadding reads the CardView from state.
     */
    constructor(cardView: CardView) : this(13, null, cardView)

    /**
     * Kind 6. The flag remembers that the extension class is absent.
     */
    constructor(constructorSupplier: ConstructorSupplier) : this(6, constructorSupplier, AtomicBoolean(false))

    /**
     * Kind 1. The 4-byte array holds one program association entry at a time.
     */
    constructor(tsExtractor: TsExtractor) : this(1, ParsableBitArray(4, ByteArray(4)), tsExtractor)

    /**
     * Kind 8. The float array is scratch for matrix steps, and the int array receives
     * getLocationInWindow.
     */
    constructor(tmpMatrix: FloatArray) : this(8, tmpMatrix, IntArray(2))

    /**
     * A ClassNotFoundException is recorded once, and every later call returns null without looking
     * again. Any other lookup failure is thrown. The lock makes the check and the flag update one
     * step across threads.
     */
    fun getExtractor(vararg args: Any?): Extractor? {
        val extensionMissing = state as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(extensionMissing) {
            // While the extension is present, the constructor is asked for again on every call;
            // only its absence is remembered.
            if (!extensionMissing.get()) {
                try {
                    (target as ConstructorSupplier).getConstructor()
                } catch (e: ClassNotFoundException) {
                    extensionMissing.set(true)
                    null
                } catch (e: Exception) {
                    // Other lookup failures do not set the flag, so the next call looks again and
                    // may throw again.
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            // Instances are created outside the lock, so only the lookup is serialized; each call
            // returns a new extractor.
            return constructor.newInstance(*args) as Extractor
        } catch (e: Exception) {
            // args go straight to the extension constructor, so they must match its parameter
            // list.
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * With target "abc" the key is
     * "HealthData#abc#androidx.health.ACTION_BIND_HEALTH_DATA_SERVICE". target must be a String.
     */
    fun getBindingKey(): String {
        return Strings.appendToString(StringBuilder("HealthData#"), target as String,
                "#androidx.health.ACTION_BIND_HEALTH_DATA_SERVICE")
    }

    /**
     * Returns null when the holder has no record or the requested bit is not set. A set bit other
     * than 4 or 8 throws IllegalArgumentException.
     */
    fun popFromLayoutStep(holder: BaseViewHolder, flag: Int): ItemHolderInfo? {
        val layoutHolderMap = target as androidx.collection.J_2<Any?, Any?>
        // A negative index means the holder has no entry, and null is returned with nothing
        // changed.
        val index = layoutHolderMap.d(holder)
        if (index >= 0) {
            val record = layoutHolderMap.i(index) as InfoRecord?
            if (record != null) {
                val flags = record.flags
                // If the requested bit is clear, the record is left as it is and null is returned.
                if ((flags and flag) != 0) {
                    // The bit is cleared before flag is checked against 4 and 8, so a call that
                    // throws has already cleared it. For example, flag 12 on flags 12 clears both
                    // bits and then throws.
                    record.flags = flags and flag.inv()
                    val remainingFlags = record.flags
                    val info: ItemHolderInfo?
                    if (flag == 4) {
                        info = record.preInfo
                    } else {
                        if (flag != 8) {
                            throw IllegalArgumentException("Must provide flag PRE or POST")
                        }
                        info = record.postInfo
                    }
                    // Neither pre nor post info left: the record goes back to the pool
                    if ((remainingFlags and 0xc) == 0) {
                        // The entry is removed from the map before the record is reset and pooled,
                        // so the map never points at a pooled record. For example, flags 0x5
                        // popped with 4 leave 0x1, and the record is released.
                        layoutHolderMap.g(index)
                        record.flags = 0
                        record.preInfo = null
                        record.postInfo = null
                        InfoRecord.pool.release(record)
                    }
                    // info can be null even with its bit set, because addToPostLayout stores
                    // whatever it is given.
                    return info
                }
            }
        }
        return null
    }

    /**
     * Clears only bit 1, keeping pre and post info. Does nothing for an unknown holder.
     */
    fun removeFromDisappearedInLayout(holder: BaseViewHolder) {
        val record = (target as androidx.collection.J_2<Any?, Any?>).get(holder) as InfoRecord? ?: return
        // For example, flags 0xD become 0xC; the record stays in the map even when this leaves the
        // flags at 0.
        record.flags = record.flags and 1.inv()
    }

    /**
     * Scans from the end, comparing by identity, and marks only the last matching slot. A slot
     * that already holds the marker is left untouched.
     */
    fun onViewDetached(holder: BaseViewHolder) {
        val oldChangedHolders = state as androidx.collection.m_2<Any?>
        // When g() is 0 the loop body never runs, and only the map entry below is handled.
        var i = oldChangedHolders.g() - 1
        while (i >= 0) {
            if (holder !== oldChangedHolders.h(i)) {
                i--
                continue
            }
            val values = oldChangedHolders.c
            val value = values[i]
            val deleted = androidx.collection.n_2.a
            // Marking writes the n_2.a marker in place; the slot is not removed here, and the a
            // flag is set only when something changed.
            if (value !== deleted) {
                values[i] = deleted
                oldChangedHolders.a = true
            }
            break
        }
        // The record is removed whether or not a slot was found, then emptied before pooling so
        // that it carries no flags or info of this holder.
        val record = (target as androidx.collection.J_2<Any?, Any?>).remove(holder) as InfoRecord?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            InfoRecord.pool.release(record)
        }
    }

    /**
     * The shadow padding is stored, then added to the content padding. For example, a shadow of 4
     * and content of 8 give 12 on that side.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = state as CardView
        cardView.g.set(left, top, right, bottom)
        val contentPadding = cardView.c
        CardView.a(cardView, left + contentPadding.left, top + contentPadding.top, right + contentPadding.right,
                bottom + contentPadding.bottom)
    }

    /**
     * The stop runs on the task executor, not on the calling thread.
     */
    fun stopWork(workSpecId: StartStopToken, reason: Int) {
        // This call returns as soon as the runnable is handed to the executor.
        val runnable = StopWorkRunnable(target as Processor, workSpecId, false, reason)
        (state as TaskExecutor).execute(runnable)
    }

    /**
     * Ancestors are applied first, so the matrix builds from the topmost view down. The recursion
     * finishes with tmpMatrix before this level reuses it. A view without a View parent uses its
     * window location instead of left and top.
     */
    fun transformMatrixToWindow(view: View, matrix: FloatArray) {
        val parent = view.parent
        val tmpMatrix = target as FloatArray
        // The recursion ends at the first parent that is not a View, or at a null parent; that top
        // view is the only one placed by its window location.
        if (parent is View) {
            transformMatrixToWindow(parent, matrix)
            // Scroll is taken negated: scrollY 30 is passed on as -30.0f, before the left and top
            // of the same view.
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            androidx.compose.ui.graphics.E_2.r(tmpMatrix)
            androidx.compose.ui.graphics.E_2.D(tmpMatrix, scrollX, scrollY)
            androidx.compose.ui.platform.E_2.b(matrix, tmpMatrix)
            val left = view.left.toFloat()
            val top = view.top.toFloat()
            androidx.compose.ui.graphics.E_2.r(tmpMatrix)
            androidx.compose.ui.graphics.E_2.D(tmpMatrix, left, top)
            androidx.compose.ui.platform.E_2.b(matrix, tmpMatrix)
        } else {
            val location = state as IntArray
            // location receives the x and y of the view in its window, which then take the place
            // of left and top.
            view.getLocationInWindow(location)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            androidx.compose.ui.graphics.E_2.r(tmpMatrix)
            androidx.compose.ui.graphics.E_2.D(tmpMatrix, scrollX, scrollY)
            androidx.compose.ui.platform.E_2.b(matrix, tmpMatrix)
            val left = location[0].toFloat()
            val top = location[1].toFloat()
            androidx.compose.ui.graphics.E_2.r(tmpMatrix)
            androidx.compose.ui.graphics.E_2.D(tmpMatrix, left, top)
            androidx.compose.ui.platform.E_2.b(matrix, tmpMatrix)
        }
        // The view's own matrix comes last at each level, after its scroll and its position.
        val viewMatrix = view.matrix
        // An identity matrix is skipped because it would leave the result unchanged.
        if (!viewMatrix.isIdentity) {
            androidx.compose.ui.graphics.E_2.u(tmpMatrix, viewMatrix)
            androidx.compose.ui.platform.E_2.b(matrix, tmpMatrix)
        }
    }

    // The program association table needs no track setup
    override fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput,
            idGenerator: TrackIdGenerator) {
    }

    /**
     * The kind 3 codec methods all cast target to MediaCodec and forward to it; they hold no state
     * of their own.
     */
    override fun setParameters(params: Bundle) {
        (target as MediaCodec).setParameters(params)
    }

    /**
     * Reads a program association section: table id 0 and the section-syntax bit. The 6 skipped
     * bytes are the rest of the length, the stream id, version and section numbers. Each remaining
     * 4 bytes form one entry, so 12 bytes give 3 entries and a leftover under 4 is ignored.
     */
    override fun consume(data: ParsableByteArray) {
        // The && means the second byte is read only when the first is 0; a section that fails
        // either test is ignored and leaves the extractor unchanged.
        if (data.readUnsignedByte() == 0 && (data.readUnsignedByte() and 0x80) != 0) {
            data.skipBytes(6)
            val programCount = data.bytesLeft() / 4
            val extractor = state as TsExtractor
            var i = 0
            while (i < programCount) {
                // One 4-byte buffer is reused for every entry, and setPosition(0) makes each read
                // start at that entry's first bit.
                val bits = target as ParsableBitArray
                data.readBytes(bits.data, 0, 4)
                bits.setPosition(0)
                // 16 bits of program number, 3 skipped bits and 13 bits of PID use the 32 bits of
                // the entry exactly.
                val programNumber = bits.readBits(16)
                bits.skipBits(3)
                // Program number 0 points to the network PID, which gets no reader.
                if (programNumber == 0) {
                    bits.skipBits(13)
                } else {
                    // 13 bits give a PID from 0 to 8191.
                    val pid = bits.readBits(13)
                    // A PID that already has a reader is neither replaced nor counted again, so
                    // remainingPmts counts distinct PIDs.
                    if (extractor.payloadReaders.get(pid) == null) {
                        // Each new PID gets a SectionReader over a PmtReader tied to this
                        // extractor and that PID.
                        extractor.payloadReaders.put(pid, SectionReader(PmtReader(extractor, pid)))
                        // For example, entries for PIDs 32, 32 and 48 add 2 to remainingPmts.
                        extractor.remainingPmts++
                    }
                }
                i++
            }
            // In every mode except 2, the reader for PID 0 is dropped after the first table.
            if (extractor.mode != 2) {
                extractor.payloadReaders.remove(0)
            }
            return
        }
    }

    /**
     * Both queue methods pass offset 0, so data always starts at the beginning of the input
     * buffer.
     */
    override fun queueSecureInputBuffer(index: Int, cryptoInfo: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        val info = cryptoInfo.frameworkCryptoInfo
        (target as MediaCodec).queueSecureInputBuffer(index, 0, info, presentationTimeUs, flags)
    }

    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (target as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * -3 is INFO_OUTPUT_BUFFERS_CHANGED. It is retried here, so callers never see it. The zero
     * timeout means the call never waits.
     */
    override fun dequeueOutputBufferIndex(bufferInfo: MediaCodec.BufferInfo): Int {
        var index: Int
        do {
            index = (target as MediaCodec).dequeueOutputBuffer(bufferInfo, 0L)
        } while (index == -3)
        return index
    }

    override fun flush() {
        (target as MediaCodec).flush()
    }

    /**
     * false returns the buffer to the codec without rendering it; renderOutputBuffer instead
     * renders at a given time.
     */
    override fun discardOutputBuffer(index: Int) {
        (target as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * Each call builds a new registry.
     */
    override fun get(): Any {
        val context = (target as InstanceFactory).instance as Context
        // state's get is called on every call too, so each registry is built from a fresh call to
        // the provider.
        val creationContextFactory = (state as CreationContextFactoryProvider).get()
        return MetadataBackendRegistry(context, creationContextFactory as CreationContextFactory)
    }

    /**
     * With 9 slots of one type, the last 2 in iteration order are removed from slotIds.
     */
    override fun h(slotIds: Y_2) {
        val countPerType = state as LinkedHashMap<Any?, Int>
        countPerType.clear()
        val iterator = slotIds.a.iterator()
        while (iterator.hasNext()) {
            val slotId = iterator.next()
            val type = (target as t_2).b(slotId)
            // Types are map keys, so they match by equals; a type not seen yet starts at 0.
            val count = countPerType[type] ?: 0
            // Keep at most seven slots of each content type for reuse
            if (count == 7) {
                // Removal goes through the iterator, which keeps the loop going, and a removed
                // slot is not counted.
                iterator.remove()
                continue
            }
            countPerType[type] = count + 1
        }
    }

    override fun setVideoScalingMode(scalingMode: Int) {
        (target as MediaCodec).setVideoScalingMode(scalingMode)
    }

    /**
     * The matrix is reset to identity first because transformMatrixToWindow only multiplies into
     * it.
     */
    override fun j(view: View, matrix: FloatArray) {
        androidx.compose.ui.graphics.E_2.r(matrix)
        transformMatrixToWindow(view, matrix)
    }

    override fun getOutputFormat(): MediaFormat {
        return (target as MediaCodec).outputFormat
    }


    override fun detachOutputSurface() {
        (target as MediaCodec).detachOutputSurface()
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (target as MediaCodec).getInputBuffer(index)
    }

    override fun setOutputSurface(surface: Surface) {
        (target as MediaCodec).setOutputSurface(surface)
    }

    override fun createParser(multivariantPlaylist: MultivariantPlaylist,
            previousMediaPlaylist: MediaPlaylist?): LoadableParser {
        // A new PlaylistParser is built on each call from the multivariant playlist and the
        // previous media playlist, which may be null.
        val parser = PlaylistParser(multivariantPlaylist, previousMediaPlaylist)
        val streamKeys = state as List<*>
        // state must be the list of stream keys here; both parser factory methods wrap their
        // parser in a FilteringParser with that same list.
        return FilteringParser(5, parser, streamKeys)
    }


    /**
     * On API 30 to 32 the codec is stopped before release. If stop throws, unregistering and
     * release still happen and the error is rethrown.
     */
    override fun release() {
        // state may be null, in which case no unregistering happens on either path.
        val loudnessRegistry = state as LoudnessCodecRegistry?
        val codec = target as MediaCodec
        val sdkInt = Util.SDK_INT
        try {
            // For example, on API 31 the codec is stopped first; on API 29 or 33 it goes straight
            // to release.
            if (sdkInt >= 30 && sdkInt < 33) {
                codec.stop()
            }
        } catch (e: Throwable) {
            if (Util.SDK_INT >= 35 && loudnessRegistry != null) {
                loudnessRegistry.unregister(codec)
            }
            codec.release()
            throw e
        }
        // On both paths the codec leaves the loudness registry before it is released.
        if (sdkInt >= 35 && loudnessRegistry != null) {
            loudnessRegistry.unregister(codec)
        }
        codec.release()
    }

    override fun setOnFrameRenderedListener(listener: FrameRenderedListener, handler: Handler) {
        // The codec gets the adapter, not the listener itself; handler decides the thread the
        // callbacks run on.
        val adapter = FrameRenderedListenerAdapter(this, listener, 1)
        (target as MediaCodec).setOnFrameRenderedListener(adapter, handler)
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (target as MediaCodec).getOutputBuffer(index)
    }

    override fun toString(): String {
        when (kind) {
            // Only kind 9 prints its bounds; every other kind falls back to Object's toString.
            9 -> return "Bounds{lower=${target as CompatInsets} upper=${state as CompatInsets}}"
            else -> return super.toString()
        }
    }

    override fun createDefaultParser(): LoadableParser {
        // target must be a DefaultPlaylistParserFactory here, and its default parser gets the same
        // filtering as createParser.
        return FilteringParser(5, (target as DefaultPlaylistParserFactory).createDefaultParser(), state as List<*>)
    }

    override fun renderOutputBuffer(index: Int, renderTimeNs: Long) {
        (target as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    override fun dequeueInputBufferIndex(): Int {
        // With a 0 timeout, a negative index comes back at once when no input buffer is free.
        return (target as MediaCodec).dequeueInputBuffer(0L)
    }

    /**
     * Two slots are interchangeable exactly when t_2.b maps them to the same content type.
     */
    override fun x(slotId: Any?, reusableSlotId: Any?): Boolean {
        val contentFactory = target as t_2
        // Kotlin == calls equals and accepts nulls, so two null types count as the same.
        return contentFactory.b(slotId) == contentFactory.b(reusableSlotId)
    }



    /**
     * A new holder gets a record from the pool. Setting bit 8 keeps any other bits already set.
     */
    fun addToPostLayout(holder: BaseViewHolder, info: ItemHolderInfo?) {
        val layoutHolderMap = target as androidx.collection.J_2<Any?, Any?>
        var record = layoutHolderMap.get(holder) as InfoRecord?
        if (record == null) {
            // The new record is put into the map before its fields are set.
            val obtained: InfoRecord = InfoRecord.obtain()
            record = obtained
            layoutHolderMap.put(holder, record)
        }
        record.postInfo = info
        // For example, a record with only 4 set ends with 12, so a later popFromLayoutStep with 4
        // leaves 8 and keeps the record.
        record.flags = record.flags or 8
    }
}
