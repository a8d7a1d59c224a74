/*
 * On a fixed small xhdpi screen, opens an info package from First Team's feed and checks its
 * header texts and attachment rows. It finds one attachment's row among the recycler's bound view
 * holders, clicks its picture, and reads the media viewer's intent extras to confirm the package's
 * media list, the start index, the room and the account.
 */
package com.sap.sports.teamone.v2.application

import com.sap.sports.teamone.v2.feed.FeedItemAttachment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon, "Away game info" in First Team opens with its title, abstract and a row per attachment; a row's picture
 * opens its attachment in the media viewer (the package's media, at the row's place); back returns to the package.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class InfoPackageTest : RoomFeedDevice() {
    @Test
    fun packageShowsRowsAndRowOpensViewer() {
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 4)
        device.perform("scroll Away game info")
        device.perform("tap Away game info")
        val pkg = device.top as InfoPackageActivity
        assertEquals("Away game info", pkg.title)
        assertTrue(device.texts().containsAll(listOf("Away game info", "Bus, arena and line-up for the game at Northside", "Bus schedule")))
        device.perform("scroll Arena map")
        // Only children that are laid out are searched, hence the scroll to Arena map first;
        // single fails if the row is missing or appears twice.
        val row = (0 until pkg.recyclerView.childCount).map { pkg.recyclerView.getChildViewHolder(pkg.recyclerView.getChildAt(it)) }
            .filterIsInstance<AttachmentHolder>().single { it.attachment.text == "Arena map" }
        row.carousel.avatar.primaryImage.performClick()
        device.settle(2_000)

        val viewer = device.top as MediaSlideActivity
        // Index 1 is Arena map's place among the two media file ids checked below.
        assertEquals(1, viewer.intent.getIntExtra("index", -1))
        @Suppress("UNCHECKED_CAST") val media = viewer.intent.getSerializableExtra("attachments") as Array<FeedItemAttachment>
        assertEquals(listOf("F1412", "F1413"), media.map { it.fileId })
        assertEquals("R1", viewer.intent.getStringExtra("roomId"))
        assertEquals(pkg.account.accountId, viewer.intent.getStringExtra("accountId"))
        device.perform("back")
        // Back must return to the same package activity instance, not a new one.
        assertTrue(device.top === pkg)
    }
}
