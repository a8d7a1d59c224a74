/*
 * Checks the image viewer's menu actions end to end. After logon and opening a room, touching an
 * image tile must bring up MediaSlideActivity showing the caption. Share and Open with run through
 * the same loop, which waits for the recorded hand-off to the media app and compares its MIME type
 * and bytes with the server's file. Save must show a toast and leave exactly one MediaStore row
 * whose file has the server file's size.
 */
package com.sap.sports.teamone.v2.application

import device.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * From logon on Wi-Fi, the image tile of Jonas's message in First Team opens the viewer with its caption; Share hands
 * the image to the share target with the server's bytes, Open with to the viewer, Save puts it into MediaStore.
 */
@RunWith(RobolectricTestRunner::class)
class MediaViewerTest : RoomFeedDevice() {
    @Test
    fun imageOpensSharesOpensWithAndSaves() {
        server.postMedia()
        device.perform("network wifi")
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 11)
        device.perform("scroll Team photo")
        device.perform("touch Team photo")
        waitFor { device.top is MediaSlideActivity && "Team photo" in device.texts().map { it.trim() } }
        assertTrue(device.top is MediaSlideActivity)
        val bytes = server.media.files["FILE01"]!!.bytes
        // Each pair maps a menu label to the receiver name that device.mediaApps records. The loop
        // waits for that name, then checks the most recently received entry.
        for ((item, app) in listOf("Share" to "share", "Open with" to "viewer")) {
            device.perform("menu")
            device.perform("tap $item")
            waitFor { device.mediaApps.received.any { it.first == app } }
            val (_, type, got) = device.mediaApps.received.last()
            assertEquals("image/png", type)
            assertArrayEquals(bytes, got)
        }
        device.perform("menu")
        device.perform("tap Save")
        waitFor { ShadowToast.getTextOfLatestToast() == "File saved" }
        assertEquals("File saved", ShadowToast.getTextOfLatestToast())
        // single() fails the test if Save wrote no row or more than one.
        val row = MediaStoreProvider.rows.values.single()
        // Relative path and MIME type are joined with a slash only so that both are checked in one
        // assertion.
        assertEquals("Pictures/image/png", row.getAsString("relative_path") + "/" + row.getAsString("mime_type"))
        assertEquals(bytes.size.toLong(), MediaStoreProvider.file(MediaStoreProvider.rows.keys.single()).length())
    }
}
