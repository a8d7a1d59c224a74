/*
 * Sends a picture and a PDF in one message and checks both ends of the transfer. After logon, the
 * attachment row picks two files from the device folder. AttachmentRegistry must hold them in pick
 * order, and sending must create two server files whose bytes equal the picked files, matched
 * through the file ids in the room's last message. A second user then logs on through a new
 * account. Their feed must have fetched each file's content and must show the same ids in the same
 * order.
 */
package com.sap.sports.teamone.v2.application

import app.feed.ui.AttachmentRegistry
import device.DeviceFiles
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From logon, the camera button of First Team's input row opens the attachment row: a picture from the photo picker
 * and a PDF from the document picker are sent in one message; the server holds their bytes under the message's file
 * ids, and jonas.keller's feed downloads them and shows both.
 */
@RunWith(RobolectricTestRunner::class)
class RoomAttachmentTest : RoomFeedDevice() {
    @Test
    fun pictureAndPdfPickedSentStoredAndDownloadedByJonas() {
        logOn("anna.berg", "puck-2026")
        // Declared with var because the second user's feed replaces it later.
        var feed = openRoom("First Team", 2)
        device.perform("tap feed_input_camera_button")
        device.perform("tap feed_action_set_status_btn")
        device.perform("pick photo.png")
        device.perform("tap feed_action_toggle_status_btn")
        device.perform("pick plan.pdf")
        // The registry keeps attachments in pick order: the image first, then the PDF.
        assertEquals(listOf("image/png", "application/pdf"), AttachmentRegistry.attachments.map { it.mimeType })
        device.perform("tap feed_input_send_button")
        // Done when the server holds both files, the feed's last position is 3 and no row shows
        // Queued.
        waitFor { server.media.files.size == 2 && feed.feedAdapter.getLastPosition() == 3 && "Queued" !in device.texts() }
        assertEquals(2, feed.feedAdapter.getItemAt(1).attachments.size)
        val sent = server.rooms["R1"]!!.getJSONArray("messages").let { it.getJSONObject(it.length() - 1) }.getJSONArray("assets")
        // File ids in the order of the message's assets; the byte checks below rely on index 0
        // being the picture and index 1 the PDF.
        val ids = (0 until sent.length()).map { sent.getJSONObject(it).getString("fileId") }
        assertArrayEquals(File(DeviceFiles.folder, "photo.png").readBytes(), server.media.files[ids[0]]!!.bytes)
        assertArrayEquals(File(DeviceFiles.folder, "plan.pdf").readBytes(), server.media.files[ids[1]]!!.bytes)
        assertEquals("application/pdf", server.media.files[ids[1]]!!.mimeType)

        device.perform("back")
        context.onLowMemory()   // one phone for both users: Jonas's has none of the pictures that Anna's holds in memory
        device.perform("drawer")
        device.perform("tap accountPanel")
        device.perform("tap New account")
        logOn("jonas.keller", "blue-line-7")
        feed = openRoom("First Team", 3)
        val media = "/sap/sports/fnd/api/media/v1/service/rest/media/file/"
        // Both content downloads must show up in the server's request log before the feed is
        // checked.
        waitFor { ids.all { "GET $media$it/content" in server.requests } }
        assertTrue(ids.toString() + server.requests, ids.all { "GET $media$it/content" in server.requests })
        assertEquals(ids, feed.feedAdapter.getItemAt(1).attachments.map { it.fileId })
    }
}
