/*
 * Three Robolectric tests drive a room feed after form logon through RoomFeedDevice's steps: the
 * message menu behind a reaction button, the read confirmation, and the details of an own message.
 * Each test opens the room, finds a row with the holder extension, which searches only the feed's
 * attached rows and throws when no bound item has the text, acts on that row, and then checks
 * three things: the screen texts, the clipboard or adapter state, and what the server holds. The
 * server checks call the API as the other member, so they pass only if the app really sent the
 * change.
 */
package com.sap.sports.teamone.v2.application

import android.content.ClipboardManager
import app.feed.ui.FeedItemViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message row of the feed that shows the text. */
fun RoomFeedActivity.holder(text: String): FeedItemViewHolder = (0 until feedList.childCount)
    .map { feedList.getChildViewHolder(feedList.getChildAt(it)) }.filterIsInstance<FeedItemViewHolder>().first { it.item.text == text }

/**
 * From logon, the reaction button of Jonas's message in First Team opens the message menu (the server's reactions
 * from the "version" store): "Copy text" puts the text on the clipboard; 👍 shows under the message and reaches the
 * server, where jonas.keller sees it.
 */
@RunWith(RobolectricTestRunner::class)
class RoomMessageMenuTest : RoomFeedDevice() {
    @Test
    fun reactionButtonOpensMenuCopiesTextAndReacts() {
        logOn("anna.berg", "puck-2026")
        val feed = openRoom("First Team", 4)
        feed.holder("Bring the white jerseys").reactionButton.performClick()
        // Gives the menu time to open before its texts are read; the emoji and both actions must
        // all be on screen.
        device.settle(1_000)
        assertTrue(device.texts().containsAll(listOf("👍", "❤️", "😂", "Copy text", "Reply")))
        device.perform("tap Copy text")
        // primaryClip is null when nothing was copied, so the !! fails the test in that case;
        // otherwise the first clip item must equal the message text exactly.
        assertEquals("Bring the white jerseys", context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Copying also dismisses the menu, so its action text must be gone from the screen.
        assertTrue("the menu closed", "Copy text" !in device.texts())

        feed.holder("Bring the white jerseys").reactionButton.performClick()
        device.settle(1_000)
        device.perform("tap 👍")
        // The reaction chip under the message is matched by its full text, spaces included: one 👍
        // from one person gives " 👍 1  ".
        assertTrue(" 👍 1  " in device.texts())
        // Reads the room as the sender and takes the message at index 3 of the first 100; its
        // reactions are returned as JSON text, so the checks below compare strings.
        fun jonasSees() = api("jonas.keller", "blue-line-7", "room/R1/messagesUntil?count=100").getJSONArray("messages").getJSONObject(3)
            .getJSONObject("messageStatus").getJSONArray("reactionsStatus").toString()
        // The PUT can reach the server after the chip shows. waitFor never fails by itself, so the
        // assertion on the next line is what catches a reaction that never arrived.
        waitFor { "P1001" in jonasSees() }
        assertEquals("[{\"personId\":\"P1001\",\"reaction\":\"👍\"}]", jonasSees())
        // The server logs requests as "METHOD path", so the reaction must have gone out as a PUT
        // on the message's own resource.
        assertTrue(server.requests.any { it.startsWith("PUT ${messaging}message/M12") })
    }
}

/**
 * "Confirm reading" on the message that asks for it shows "Read" with the time, also after the room is synced
 * again; the server holds the confirmation, and the sender's message details list Anna as confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class RoomReadConfirmationTest : RoomFeedDevice() {
    @Test
    fun confirmReadingReachesServerAndStays() {
        logOn("anna.berg", "puck-2026")
        var feed = openRoom("First Team", 4)
        assertTrue("Confirm reading" in device.texts())
        // Clicking the receipt view of the message that asks for confirmation sends the
        // confirmation.
        feed.holder("Practice moved to 18:00").readReceiptView.performClick()
        // Reads the message state as the sender; the confirming user is expected as the first
        // viewer entry.
        fun confirmed() = api("jonas.keller", "blue-line-7", "message/M11/state").getJSONArray("viewers").getJSONObject(0)
        // Both conditions must hold together: the server has stored readConfirmedAt, and the row
        // shows its "Read …" text.
        waitFor { confirmed().has("readConfirmedAt") && device.texts().any { it.startsWith("Read ") } }
        assertEquals("P1001", confirmed().getString("personId"))
        assertTrue(confirmed().has("readConfirmedAt"))
        // single() fails if a second row also starts with "Read ", so only this message may be
        // confirmed.
        val read = device.texts().single { it.startsWith("Read ") }

        device.perform("back")
        feed = openRoom("First Team", 4)
        device.settle(2_000)
        // Reopening the room must sync by messagesSince, so the later checks test state that
        // survived a delta sync.
        assertTrue(server.requests.any { it.startsWith("GET ${messaging}room/R1/messagesSince") })
        // The exact text captured before, time included, must show again, and the confirm prompt
        // must not come back.
        assertTrue(read in device.texts())
        assertTrue("Confirm reading" !in device.texts())
    }
}

/**
 * A long press on an own message shows its details: the server's state call lists who viewed it (jonas.keller, who
 * opened the room on his phone); back returns to the whole feed.
 */
@RunWith(RobolectricTestRunner::class)
class RoomMessageDetailsTest : RoomFeedDevice() {
    @Test
    fun longPressOnOwnMessageShowsViewers() {
        // Posted directly on the server as the logged-on user before logon, so the room opens with
        // five messages and this one is her own.
        val id = server.postMessage("R1", "anna.berg", "Ice time booked for Sunday")
        // Before logon, the other member marks the room's messages viewed with Basic auth; reading
        // responseCode sends the request, and 200 means the server accepted it.
        val seen = java.net.URL(server.url + messaging + "room/R1/messagesViewed").openConnection() as java.net.HttpURLConnection
        seen.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("jonas.keller:blue-line-7".toByteArray()))
        assertEquals(200, seen.responseCode)
        logOn("anna.berg", "puck-2026")
        val feed = openRoom("First Team", 5)
        // onLongClick must return true, which means the long press on the bubble was consumed.
        assertTrue(feed.holder("Ice time booked for Sunday").onLongClick(feed.holder("Ice time booked for Sunday").bubble))
        // ownReactions being non-null is taken as the sign that the details have loaded from the
        // state call.
        waitFor { feed.feedAdapter.ownReactions != null }
        assertTrue(server.requests.contains("GET ${messaging}message/$id/state"))
        // viewMode 2 is the details view here, and 0, checked after back, is the whole feed.
        assertEquals(2, feed.feedAdapter.viewMode)
        assertEquals(1, feed.feedAdapter.ownReactions.size)
        assertTrue(device.texts().containsAll(listOf("Ice time booked for Sunday", "Read by", "Jonas Keller")))

        device.perform("back")
        // The same activity instance stays on top, so back leaves the details without closing the
        // feed.
        assertTrue(device.top === feed)
        assertEquals(0, feed.feedAdapter.viewMode)
    }
}
