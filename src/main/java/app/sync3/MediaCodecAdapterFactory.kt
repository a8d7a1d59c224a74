/*
 * Builds media codec adapters and buffer allocators for playback, and also serves as an empty
 * timeline and iterator. createAdapter calls createCodec to make a codec by the model's name,
 * configures it from the holder's format, surface and crypto, starts it and wraps it in a
 * ContentCallback. On an IOException or a RuntimeException the codec is released and the exception
 * is passed on. The time methods either throw or pass values through, and next reports no
 * elements.
 */
package app.sync3

import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Trace
import android.view.Surface
import androidx.compose.ui.input.nestedscroll.a_2
import app.attachment.AttachmentUtils
import app.buffer.Allocator
import app.buffer.AllocatorFactory
import app.buffer.DefaultAllocator
import app.codec.AppModel
import app.codec.MediaCodecAdapter
import app.codec.MediaCodecFactory
import app.feed.ui.ContentCallback
import app.media.MediaViewHolder
import app.playback.PlaybackTiming
import app.settings.Setting
import app.timeline.TimelineSource
import app.util.MemoryUtil
import java.io.IOException
import kotlin.coroutines.h

/*  Library code (media3: SynchronousMediaCodecAdapter.Factory, DefaultAllocator factory, MediaChunkIterator.EMPTY)
 *  that the shrinker merged into SyncHelper, moved here unchanged.
 *
 *  An instance also serves as codec adapter factory and allocator factory.
 */
class MediaCodecAdapterFactory : MediaCodecFactory, AllocatorFactory, TimelineSource, PlaybackTiming, a_2, h
{
  // <editor-fold desc="MediaCodec" >
  /* -----------------------------------------------------------------------------------------------------------------------------------
   * MediaCodec creation
   * -----------------------------------------------------------------------------------------------------------------------------------*/

  /** Creates, configures and starts a codec; the codec is released if this fails. */
  @Throws(IOException::class)
  override fun createAdapter(w: MediaViewHolder): MediaCodecAdapter
  {
    // The codec is kept outside the try block so it can be released when configure or start fails
    // after it was created.
    var c: MediaCodec? = null
    var f = 0

    try
    {
      c = createCodec(w)

      // Each step has its own trace section, so a trace shows creation, configuration and start as
      // separate spans.
      Trace.beginSection("configureCodec")

      // Flag 8 is set only for secure models with no output surface on SDK 35 and later; every
      // other case configures with no flags.
      if (null == w.surface && (w.model as AppModel).isSecure &&
        AttachmentUtils.sdkInt >= 35
      ) f = 8

      // The holder's fields are cast to platform types; a null surface or crypto is passed on as
      // null.
      c.configure(w.format as MediaFormat?, w.surface as Surface?, w.crypto as MediaCrypto?, f)
      Trace.endSection()

      Trace.beginSection("startCodec")
      c.start()
      Trace.endSection()

      // The adapter gets the started codec and the holder's setting; from here on this method no
      // longer releases the codec.
      return ContentCallback(c, w.setting as Setting?)
    }
    catch (ex: java.io.IOException)
    {
      // Without this release a failed configure or start would keep a native codec alive. The
      // exception is then rethrown to the caller unchanged.
      c?.release()

      throw ex
    }
    catch (ex: java.lang.RuntimeException)
    {
      // configure and start report bad arguments or wrong states with unchecked exceptions such as
      // IllegalStateException, so this branch releases the codec for those too.
      c?.release()

      throw ex
    }
  }
  // </editor-fold>

  // <editor-fold desc="MemoryUtil" >
  /** Creates an allocator whose buffer size is the aligned double of the given value. */
  override fun createAllocator(mediaFormat: Int): Allocator
  {
    val a: DefaultAllocator = DefaultAllocator()

    // Example: 1000 becomes alignedSize(2000). A value over Int.MAX_VALUE / 2 overflows before it
    // is aligned.
    a.setBufferSize(MemoryUtil.alignedSize((mediaFormat * 2)))

    return a
  }
  // </editor-fold>

  override fun getStartTime(): Long
  {
    // This source has no time range, so both bounds throw. Callers must not ask for them.
    throw NoSuchElementException()
  }

  override fun getEndTime(): Long
  {
    throw NoSuchElementException()
  }

  override fun mapTime(time: Long): Long
  {
    // Times pass through unchanged.
    return time
  }

  /**
   * There are no further elements.
   *
   * @return always false
   */
  override fun next(): Boolean
  {
    return false
  }

  // JvmStatic lets Java callers reach createCodec as a static method of this class.
  companion object
  {
    /*  Creates an uninitialized MediaCodec by the codec name of the model.
     *
     * @param w codec configuration
     *
     * @return media codec
     *
     * @throws IOException if the codec cannot be created
     **/
    @JvmStatic
    @Throws(IOException::class)
    fun createCodec(w: MediaViewHolder): MediaCodec
    {
      // The model must be an AppModel. Any other type makes this cast throw ClassCastException,
      // which reaches createAdapter's RuntimeException branch with no codec to release.
      val s: String = (w.model as AppModel).codecName
      val c: MediaCodec

      // The section name carries the codec name, so traces of different codecs can be told apart.
      Trace.beginSection("createCodec:$s")
      // createByCodecName throws IOException when the codec cannot be created; createAdapter
      // depends on this, because c stays null and nothing is released.
      c = MediaCodec.createByCodecName((s))
      Trace.endSection()

      return c
    }
  }
}
