/*
 * Holds the base class of the feed-related tests and two test classes for the room feed.
 * RoomFeedDevice adds the messaging path prefix and a direct HTTP call made as a given user. Its
 * openRoom taps a room and waits for a given message count, and shown lists the feed texts newest
 * first. RoomFeedTest sends a text through the outbox while the server is held, then checks the
 * read state and the incremental reload. RoomFeedPagingTest builds a room with 120 messages and
 * checks that scrolling up loads those beyond the first 100.
 */
package com.sap.sports.teamone.v2.application

import android.app.NotificationManager
import android.content.Context
import app.feed.ui.FeedCacheEntry
import app.room.RoomRepository
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import com.sap.sports.teamone.v2.feed.FeedItem
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat of a room, on the device and the stand-in server of the Rooms tab tests. */
abstract class RoomFeedDevice : RoomListDevice() {
    /**
     * Path prefix of the messaging service; request log entries and api paths are built on it.
     */
    protected val messaging = "/sap/sports/pe/api/messaging/v2/service/rest/messaging/"

    /** A messaging call made as the user's own phone would make it. */
    protected fun api(user: String, password: String, path: String): JSONObject {
        // Calls the server directly, past the app, so the server's state can be read as the given
        // user sees it.
        val c = java.net.URL(server.url + messaging + path).openConnection() as java.net.HttpURLConnection
        // Basic authentication: the user and password joined by a colon, then Base64 encoded.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray()))
        // Reads the whole response as one JSON object; an error status or a non-JSON body fails
        // the test.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Taps the room by its shown name and returns its feed once the adapter's last position equals
     * the expected message count.
     */
    protected fun openRoom(name: String, messages: Int): RoomFeedActivity {
        device.perform("tap $name")
        // shown reads positions 1 through the last, so the last position equals the number of
        // messages listed.
        waitFor { (device.top as? RoomFeedActivity)?.feedAdapter?.getLastPosition() == messages }
        return device.top as RoomFeedActivity
    }

    /** The texts of the list rows from the bottom (newest) up. */
    protected fun RoomFeedActivity.shown(): List<String> = (1..feedAdapter.getLastPosition()).map { feedAdapter.getItemAt(it).text }
}

/**
 * From logon, First Team opens with its name and its messages with their senders; an empty field sends nothing, a
 * text over the limit asks first; a text sent waits as queued, then the server holds it for the room; back on the
 * Rooms tab the room has no unread badge, here and on the server; opened again, it asks only for newer messages.
 */
@RunWith(RobolectricTestRunner::class)
class RoomFeedTest : RoomFeedDevice() {
    @Test
    fun roomShowsMessagesWithSendersSendsTextAndIsReadAfterwards() {
        logOn("anna.berg", "puck-2026")
        var feed = openRoom("First Team", 4)
        // The first open asks for up to 100 messages and excludes persons.
        assertTrue(server.requests.contains("GET ${messaging}room/R1/messagesUntil?count=100&exclude=persons"))
        assertTrue("First Team" in device.texts())
        assertEquals(listOf("Bring the white jerseys", "Practice moved to 18:00", "All you need for Saturday", "Please rate today's practice"), feed.shown())
        // The sender's name shows twice across the four messages.
        assertEquals(2, device.texts().count { it == "Jonas Keller" })
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue("the open room posts no status-bar entry", shadowOf(notifications).allNotifications.isEmpty())

        val messages = server.rooms["R1"]!!.getJSONArray("messages")
        // Send on the empty field must not post anything.
        device.perform("tap feed_input_send_button")
        // A text of 5001 characters, enough to bring up the too-long dialog.
        val long = "x".repeat(5001)
        device.perform("type feed_input_text $long")
        device.perform("tap feed_input_send_button")
        assertTrue("Message too long" in device.texts())
        device.perform("tap Cancel")
        assertTrue(long in device.texts())
        // The server's message array still holds only the four messages it started with.
        assertEquals("neither the empty field nor the cancelled text was sent", 4, messages.length())

        device.perform("type feed_input_text Hello team")
        // Both assertions inside the block see the pending state: the new text is already the
        // newest row and the Queued marker shows.
        synchronized(server) {   // the server holds the message back: it waits in the outbox
            device.perform("tap feed_input_send_button")
            assertEquals("Hello team", feed.shown().first())
            assertTrue("Queued" in device.texts())
        }
        waitFor { "Queued" !in device.texts() }
        assertFalse("Queued" in device.texts())
        assertEquals(listOf("Hello team", "Bring the white jerseys", "Practice moved to 18:00", "All you need for Saturday", "Please rate today's practice"), feed.shown())
        // With five rows and isLocal false at position 1, the pending row was replaced rather than
        // duplicated.
        assertFalse("the server's copy took the pending one's place", feed.feedAdapter.getItemAt(1).isLocal)
        val jonas = api("jonas.keller", "blue-line-7", "room/R1/messagesUntil?count=100").getJSONArray("messages")
        assertEquals("Hello team", jonas.getJSONObject(jonas.length() - 1).getJSONObject("messageContent").getString("text"))

        device.perform("back")
        // Waits for both the Rooms tab and a zero badge in the local repository before it reads
        // the list.
        waitFor { device.top is StartActivity && RoomRepository.forAccount(feed.account).findRoom("R1").badgeCount == 0 }
        // Runs the device for another second, so a late badge update would show up before the
        // check.
        device.settle(1_000)
        assertTrue(device.top is StartActivity)
        val rows = device.texts()
        // Looks for "1" only between the First Team row and the Parents row, which relies on that
        // order in the list.
        assertFalse("no unread badge for First Team", "1" in rows.subList(rows.indexOf("First Team"), rows.indexOf("Parents")))
        val rooms = api("anna.berg", "puck-2026", "rooms").getJSONArray("rooms")
        // The server's copy of R1 must also carry a badge count of zero.
        assertEquals(0, (0 until rooms.length()).map { rooms.getJSONObject(it) }.first { it.getString("roomId") == "R1" }
            .getJSONObject("roomContent").getInt("badgeCount"))

        // opened again: the messages changed since the newest one, none older than the oldest
        val items = FeedCacheEntry.forRoom(feed.account, "R1").load() as List<FeedItem>
        // Five messages now: the four from before plus the one sent.
        feed = openRoom("First Team", 5)
        // The reopen asks for messages since the newest updatedAt and not before the oldest
        // createdAt of the cached items, read from FeedCacheEntry before reopening.
        assertTrue(server.requests.contains("GET ${messaging}room/R1/messagesSince?since=${items.maxOf { it.updatedAt.millis }}" +
            "&notBefore=${items.minOf { it.createdAt.millis }}&exclude=persons"))
        assertEquals(5, feed.shown().size)
    }
}

/** A room with more messages than one page: the older ones come in once the list is scrolled to its top. */
@RunWith(RobolectricTestRunner::class)
class RoomFeedPagingTest : RoomFeedDevice() {
    @Test
    fun olderMessagesLoadOnScroll() {
        // 120 messages ten minutes apart, oldest first, so "Drill 120" is the newest.
        val messages = JSONArray((1..120).map { i -> JSONObject().put("messageId", "M4x$i").put("from", "P1002").put("text", "Drill $i")
            .put("postedAt", org.joda.time.DateTime(2026, 11, 1, 8, 0, org.joda.time.DateTimeZone.UTC).plusMinutes(i * 10).toString()) })
        server.rooms["R4"] = JSONObject().put("roomId", "R4").put("name", "Drills").put("shortName", "DR").put("roomType", "group")
            .put("members", JSONArray(listOf("P1001", "P1002"))).put("messages", messages)
        logOn("anna.berg", "puck-2026")
        // Only 100 arrive at first, which matches the count=100 of the first request.
        val feed = openRoom("Drills", 100)
        assertEquals(100, feed.shown().size)
        assertEquals("Drill 120", feed.shown().first())

        // the user's scroll to the top of the list (the device's scroll action is another issue's)
        feed.feedList.scrollBy(0, -1_000_000)
        // Scrolling to the top loads the remaining 20, after which the oldest message is last in
        // shown.
        waitFor { feed.shown().size == 120 }
        assertEquals(120, feed.shown().size)
        assertEquals("Drill 1", feed.shown().last())
    }
}
