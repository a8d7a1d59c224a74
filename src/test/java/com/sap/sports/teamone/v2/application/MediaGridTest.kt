/*
 * Posts media to the server, logs on over Wi-Fi and opens First Team's media grid through the
 * room's details. It waits until the previews of two files are stored and all captions show,
 * checks their newest-first order, and opens one tile in the viewer. It then removes the stored
 * previews and files and calls the preview storage's fetch directly: for the PDF, for the audio
 * file, and for the first file after switching to mobile data.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountCache
import app.account.AccountRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon on Wi-Fi, First Team's details open the room's media grid: its attachments (the video too), newest first, with the
 * previews of the image and the PDF; a tile opens the viewer at that attachment. The grid's preview fetch makes a PDF's
 * first page, fetches nothing for audio, and nothing on mobile data with the Wi-Fi-only setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MediaGridTest : RoomFeedDevice() {
    @Test
    fun detailsOpenTheGridWithPreviewsAndATileOpensTheViewer() {
        server.postMedia()
        device.perform("network wifi")
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 11)
        device.perform("tap toolbar_name")
        device.perform("tap 2 members")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg") as AccountRecord
        val previews = account.previewStorage
        val captions = listOf("Drill clip", "Drills", "Lineup notes", "Whistle", "Training plan", "Team photo")
        // Previews are fetched in the background, so the test waits for both of them and for the
        // captions before it reads the grid.
        waitFor { previews.contains("FILE01") && previews.contains("FILE02") && device.texts().containsAll(captions) }
        val grid = device.top as MediaBrowser
        // The captions are listed newest first, so this comparison also checks the order.
        assertEquals(captions, grid.attachments.map { (it as com.sap.sports.teamone.v2.feed.FeedItemAttachment).text })
        assertTrue(device.texts().containsAll(captions))
        assertTrue(previews.contains("FILE01") && previews.contains("FILE02"))

        device.perform("touch Training plan")
        waitFor { device.top is MediaSlideActivity }
        val viewer = device.top as MediaSlideActivity
        assertEquals("Training plan", viewer.attachments[viewer.currentIndex].text)
        // Three backs unwind the screens opened from the feed, down to the room.
        for (step in 1..3) device.perform("back")
        waitFor { device.top is RoomFeedActivity }

        // Removing each file from both stores makes the next fetches start from nothing, so any
        // stored result must come from them.
        for (id in listOf("FILE01", "FILE02", "FILE03")) { previews.remove(id); account.attachmentStorage.remove(id) }
        previews.fetch("FILE02")
        previews.fetch("FILE03")
        assertTrue("the PDF's first page", previews.contains("FILE02"))
        assertFalse("no preview of audio", account.attachmentStorage.contains("FILE03") || previews.contains("FILE03"))
        device.perform("network mobile")
        previews.fetch("FILE01")
        // On mobile data with the Wi-Fi-only setting, the fetch stores neither the file nor a
        // preview.
        assertFalse("Wi-Fi only", account.attachmentStorage.contains("FILE01") || previews.contains("FILE01"))
    }
}
