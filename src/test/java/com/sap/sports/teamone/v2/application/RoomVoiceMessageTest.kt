/*
 * Three Robolectric tests log on, open a room and drive its input row through the simulated
 * device: one records and sends a voice message after a denied and then an allowed microphone
 * request, one forces a player error while the new recording plays, and one passes permission
 * answers straight to the row's result callback. Each test relies on RoomFeedDevice for logOn,
 * openRoom, device, server and waitFor. The steps must run in order, because each acts on the
 * state the previous one left.
 */
package com.sap.sports.teamone.v2.application

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import app.feed.media.AudioPlaybackController
import app.feed.ui.AttachmentResultCallback
import com.sap.sports.teamone.v2.feed.FeedItemAttachment
import device.DeviceRecorder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * From logon, the record button of First Team's input row held asks for the microphone: denied, the permission
 * message shows and nothing is recorded; allowed, held again it records until a tap stops it, and the voice message
 * goes out with its length; the server holds the recording.
 */
@RunWith(RobolectricTestRunner::class)
class RoomVoiceMessageTest : RoomFeedDevice() {
    @Test
    fun recordButtonAsksForMicrophoneRecordsAndSendsVoiceMessage() {
        logOn("anna.berg", "puck-2026")
        val feed = openRoom("First Team", 2)
        // The first long press only asks for the microphone, so after "deny" nothing records and
        // the shared folder under filesDir stays empty.
        device.perform("longpress feed_input_record_button")
        device.perform("deny")
        assertTrue(device.texts().toString(), "Permission required" in device.texts())
        assertFalse(AudioPlaybackController.recording)
        assertTrue(File(context.filesDir, "shared").listFiles().orEmpty().isEmpty())

        device.perform("longpress feed_input_record_button")
        device.perform("allow")
        assertTrue(device.texts().toString(), "Permission required" !in device.texts())
        // After "allow", one more long press is needed to start recording.
        device.perform("longpress feed_input_record_button")
        assertTrue(AudioPlaybackController.recording)
        // Settling 3000 ms makes the recording at least 3 seconds long, which the later length
        // check and the 0:03 to 0:09 label check rely on.
        device.settle(3_000)
        device.perform("tap feed_input_record_button")
        assertFalse(AudioPlaybackController.recording)
        device.perform("tap feed_input_send_button")
        // This waits until the server holds exactly one file and the queued label is gone, so the
        // upload has finished before the feed item is read.
        waitFor { server.media.files.size == 1 && "Queued" !in device.texts() }
        val voice = feed.feedAdapter.getItemAt(1).attachments.single()
        assertEquals(FeedItemAttachment.AT_VOICE_MESSAGE, voice.attachmentType())
        val sent = server.media.files[voice.fileId]!!
        assertEquals("audio/mp4", sent.mimeType)
        // The uploaded bytes go to a temporary .m4a file so DeviceRecorder.length can measure
        // them; the !! fails the test if no length is returned.
        val millis = DeviceRecorder.length(File.createTempFile("voice", ".m4a").apply { writeBytes(sent.bytes) })!!
        assertTrue("recorded $millis ms", millis >= 3_000)
        assertTrue(device.texts().toString(), device.texts().any { it.matches(Regex("0:0[3-9]")) })
    }
}

/** From logon, the recording played back in the input row fails in the player: the error shows and the row stops playing. */
@RunWith(RobolectricTestRunner::class)
class RoomVoicePlaybackTest : RoomFeedDevice() {
    @Test
    fun playerErrorStopsThePlaybackOfTheRecording() {
        logOn("anna.berg", "puck-2026")
        val feed = openRoom("First Team", 2)
        device.perform("longpress feed_input_record_button")
        device.perform("allow")
        device.perform("longpress feed_input_record_button")
        device.settle(3_000)
        device.perform("tap feed_input_record_button")
        val holder = feed.inputRow.playbackState
        waitFor { holder.audioPath != null }
        // Registering a 3000 ms media info for the recording's path lets the shadow player accept
        // that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(holder.audioPath as String), ShadowMediaPlayer.MediaInfo(3_000, 0))
        device.perform("tap feed_input_cancel_button")
        device.settle(500)
        val controller = feed.inputRow.audioController
        // In this flow, tapping cancel leaves the row playing the recording, which this checks
        // before the error.
        assertTrue(controller.isPlayingHolder(holder))
        // The error listener is fired directly with MEDIA_ERROR_UNKNOWN, so the player fails on
        // cue.
        shadowOf(controller.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        device.settle(1_000)
        assertEquals("The audio could not be played.", ShadowToast.getTextOfLatestToast())
        assertFalse(controller.isPlayingHolder(holder))
    }
}

/**
 * The answers to the input row's permission requests: the microphone's (5) and, before Android 11, the storage's
 * (6), which is asked first (pendingFlag) and then asks for the microphone.
 */
@RunWith(RobolectricTestRunner::class)
class RoomInputPermissionRulesTest : RoomFeedDevice() {
    @Test
    fun permissionAnswersOpenThePanelAskOnOrTellTheMissingPermission() {
        logOn("anna.berg", "puck-2026")
        val feed = openRoom("First Team", 2)
        val row = feed.inputRow
        // pendingFlag is set before every answer, and its default of null clears any flag left by
        // the previous answer.
        fun answer(kind: Int, granted: Boolean, pending: Boolean? = null) {
            row.pendingFlag = pending
            AttachmentResultCallback<Boolean>(row, kind).onActivityResult(granted)
            device.settle(500)
        }
        // This gives the permissions of the latest request, or null if there was none.
        fun requested() = shadowOf(feed).lastRequestedPermission?.requestedPermissions?.toList()

        answer(5, false)
        assertEquals("Permission required", row.emptyView.text.toString())
        assertEquals(View.VISIBLE, row.emptyView.visibility)
        // With the pending flag set, a denied microphone answer hides the message.
        answer(5, false, pending = true)
        assertEquals(View.GONE, row.emptyView.visibility)
        // A granted microphone answer with the flag set asks for storage and clears the flag.
        answer(5, true, pending = true)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requested())
        assertEquals(null, row.pendingFlag)
        answer(6, true)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), requested())
        answer(6, false)
        assertEquals(View.GONE, row.emptyView.visibility)

        // Once RECORD_AUDIO is granted, a storage answer shows the record view instead of asking
        // for the microphone again.
        shadowOf(feed.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        answer(6, true)
        assertEquals(View.VISIBLE, row.recordView.visibility)
        assertTrue(row.emptyView.text.isNullOrEmpty())
        answer(5, true)
        assertEquals(View.VISIBLE, row.recordView.visibility)
        assertEquals(View.GONE, row.attachmentsView.visibility)
    }
}
