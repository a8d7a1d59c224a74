/*
 * Checks attachment playback in a room feed by driving the app through the device helper inherited
 * from RoomFeedDevice. The test logs on, opens a room, touches a video tile and waits for the
 * paused overlay. It then checks the player's position and that it streams from the server's byte
 * URL. After a menu download it compares the stored file with the server's bytes and checks that
 * the player switched to the local copy. Finally it goes back and plays an audio tile to its end.
 */
package com.sap.sports.teamone.v2.application

import android.net.Uri
import android.view.View
import androidx.media3.common.Player
import app.attachment.viewer.AudioAttachmentFragment
import app.attachment.viewer.VideoFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From logon on Wi-Fi, the video tile of Jonas's message in First Team plays the video from its byte URL until the
 * drawing at 1.5 s pauses it with the overlay; Download stores the server's file and the video plays on from it to its
 * end; the audio tile plays the WAV to its end.
 */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerTest : RoomFeedDevice() {
    /**
     * Returns the first fragment of type T held by the top activity's fragment manager. It yields
     * null while the top activity is not a MediaSlideActivity or no such fragment is attached yet,
     * so waitFor can keep polling it.
     */
    private inline fun <reified T> page(): T? = (device.top as? MediaSlideActivity)?.supportFragmentManager?.fragments?.filterIsInstance<T>()?.firstOrNull()

    @Test
    fun videoPlaysPausesAtTheDrawingDownloadsAndAudioPlays() {
        server.postMedia()
        device.perform("network wifi")
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 11)
        device.perform("scroll Drill clip")
        device.perform("touch Drill clip")
        // Polls until the overlay is visible, so the assertions below read the paused state rather
        // than a player still running.
        waitFor { page<VideoFragment>()?.overlayImage?.visibility == View.VISIBLE }
        val video = page<VideoFragment>()!!
        assertEquals(View.VISIBLE, video.overlayImage.visibility)
        assertFalse(video.player.playWhenReady)
        // Compared as doubles with a tolerance of 100 ms, so a pause anywhere from 1400 to 1600 ms
        // passes.
        assertEquals(1500.0, video.player.currentPosition.toDouble(), 100.0)
        // Before the download, the media item's URI is the server URL plus the byte path for file
        // id FILE07.
        assertEquals(server.url + "/media-bytes/FILE07", video.player.currentMediaItem!!.localConfiguration!!.uri.toString())

        device.perform("menu")
        device.perform("tap Download")
        // The file handle is taken before the wait; its bytes are read only after playback has
        // ended.
        val file = video.account.attachmentStorage.getFile("FILE07")
        waitFor { video.player.playbackState == Player.STATE_ENDED }
        assertArrayEquals(server.media.files["FILE07"]!!.bytes, file.readBytes())
        // The same player now plays from the stored copy: its media item URI equals Uri.fromFile
        // of the downloaded file.
        assertEquals(Uri.fromFile(file), video.player.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(Player.STATE_ENDED, video.player.playbackState)

        device.perform("back")
        device.perform("scroll Whistle")
        device.perform("touch Whistle")
        waitFor { page<AudioAttachmentFragment>()?.player?.playbackState == Player.STATE_ENDED }
        val audio = page<AudioAttachmentFragment>()!!.player
        assertEquals(Player.STATE_ENDED, audio.playbackState)
        // The audio position is compared as an exact Long, with no tolerance, unlike the video
        // position above.
        assertEquals(1000L, audio.currentPosition)
    }
}
