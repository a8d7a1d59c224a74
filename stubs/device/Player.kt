/*
 * The phone's video decoder and the players' state for the device stand-in (stubs/device, Device.kt). Robolectric's
 * MediaCodec lists no codecs: `install` lists an H.264 decoder, as a phone's codec list does, which Robolectric's
 * MediaCodec runs as its plain codec (each frame handed through, no picture), so that media3 finds and plays the
 * app's videos; PCM audio needs none. `player` prints the state of each media3 player on screen (the views that
 * show one): playing, paused or ended, position and duration, and the source.
 */
package device

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.View
import android.view.ViewGroup
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

object Player {
    fun install() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { p -> CodecProfileLevel().apply { profile = p; level = CodecProfileLevel.AVCLevel52 } }.toTypedArray()
        // This AVC decoder is the only codec in the list, so video in any other format finds no
        // decoder here, where a phone lists many.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                .setProfileLevels(levels).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
    }

    /** Prints each player that a view on screen shows: its state, position of duration, source. */
    fun print(root: View) {
        for (player in views(root).mapNotNull { (it as? androidx.media3.ui.PlayerView)?.player ?: (it as? androidx.media3.ui.PlayerControlView)?.player }.distinct()) {
            val state = if (player.isPlaying) "playing" else listOf("idle", "buffering", "paused", "ended")[player.playbackState - 1]
            println("  player: $state at ${player.currentPosition} ms of ${player.duration} ms, ${player.currentMediaItem?.localConfiguration?.uri}")
        }
    }

    private fun views(v: View): Sequence<View> = sequence {
        if (!v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect())) return@sequence
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }
}
