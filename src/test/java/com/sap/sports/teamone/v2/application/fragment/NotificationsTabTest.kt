/*
 * One long Robolectric test covers the Notifications tab. It checks every action in three places:
 * the rows and tab badge, the status-bar entries, and the server's stored notifications. Small
 * helpers read that state. onServer finds a notification by UUID in the user's server record. read
 * checks readStatus for several notifications. status asks the server for a type's setting,
 * statusBar lists texts from the "Notifications" channel, and badge reads the visible badge
 * number. Actions go through steps, which settles three seconds after each one, and expect polls
 * before asserting, because sync and server calls run in the background. Each phase builds on the
 * server state the one before left.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.app.NotificationManager
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.notification.NotificationType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The Notifications tab after form logon (seed: two notifications on event E1, one read on room R3): rows grouped by
 * reference with the tab's badge; new ones get a status-bar entry per reference, showing its newest; a tap opens the
 * target and marks the group read on both sides; the row menus; the settings dialog; mark all as seen and delete all.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTabTest : RoomListDevice() {
    /**
     * single() fails when the UUID is missing or appears twice.
     */
    private fun onServer(id: String): JSONObject = server.users["anna.berg"]!!.getJSONArray("notifications")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.single { it.getString("notificationUUID") == id }

    /**
     * Reads the server's setting for one notification type for this user.
     */
    private fun status(type: String) = server.notifications.status(server.users["anna.berg"]!!, type)

    /** The texts of the status bar's entries for notifications. */
    private fun statusBar(): List<String> = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == "Notifications" }.map { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() }

    /**
     * A hidden or missing badge counts as 0, so no badge and a zero count compare equal.
     */
    private fun badge(): Int = (device.top as StartActivity).bottomNav!!.getBadge(R.id.action_notifications)
        ?.takeIf { it.isVisible }?.number ?: 0

    /**
     * Settles three seconds after each action so that its background work can start before the
     * next action.
     */
    private fun steps(vararg lines: String) = lines.forEach { device.perform(it); device.settle(3_000) }

    /** Waits, while the machine is slow, until the app's background work makes the condition hold. */
    private fun expect(message: String, condition: () -> Boolean) {
        // Checks up to 30 times, settling one second between checks, and stops settling once the
        // condition holds; the final assertion adds the screen texts to the message.
        repeat(30) { if (!condition()) device.settle(1_000) }
        assertTrue(message + ": " + device.texts(), condition())
    }

    /**
     * all() is true when no ids are given.
     */
    private fun read(vararg ids: String) = ids.all { onServer(it).getBoolean("readStatus") }

    @Test
    fun listRowMenusSettingsMarkAllAndDeleteAll() {
        logOn("anna.berg", "puck-2026")
        device.settle(5_000)
        device.perform("tap action_notifications")
        // indexOf returns -1 for missing text. If the group is at 2 and the room row at 5, then 2
        // in 0 until 5 passes. A missing room row makes the range 0 until -1 empty, and a missing
        // group gives -1; both fail.
        expect("grouped, newest first") { device.texts().let { t -> t.indexOf("2 notifications") in 0 until t.indexOf("Jonas Keller added you to Coaches") } }
        assertTrue("Practice on Friday moved to 18:00" in device.texts())
        assertEquals(2, badge())

        // Two more on the event (the types are known by now): one status-bar entry, showing the newest.
        val page = "/sap/sports/fnd/ui/event/index.html#/events/E1"
        // raiseNotification returns the new notification's id, which is later used with read and
        // onServer.
        val raised = listOf(server.raiseNotification("anna.berg", "event.invitation", "event:E1", "Bring your skates", page),
            server.raiseNotification("anna.berg", "event.changed", "event:E1", "Practice on Friday moved to 19:00", page))
        // The notifications arrive with the room list's periodic sync.
        periodicSync("anna.berg")
        expect("four on the event") { "4 notifications" in device.texts() && badge() == 4 }
        // Four notifications on one reference still give a single status-bar entry, and it shows
        // the newest text.
        assertEquals(listOf("Practice on Friday moved to 19:00"), statusBar())

        // A tap on the event row opens its web page and marks the group read; its status-bar entry goes.
        steps("tap Practice on Friday moved to 19:00")
        // The spread adds the two raised ids to the seeded ones; the badge counts unread
        // notifications, so it drops to 0.
        expect("group read on the server") { read("N1", "N2", *raised.toTypedArray()) && badge() == 0 }
        assertEquals(emptyList<String>(), statusBar())
        // The browser gets the server URL followed by the notification's page path.
        assertEquals(listOf(server.url + page), device.browserPages)

        // The room row's menu: mark as unread, then delete.
        steps("tap notification_more", "tap Read status", "tap Mark as unread")
        // Marking the room row as unread must reach the server and raise the badge by one.
        expect("unread on the server, badge +1") { !read("N3") && badge() == 1 }
        steps("tap notification_more", "tap Delete")
        expect("deleted here and on the server") { onServer("N3").optBoolean("deleted") && "Jonas Keller added you to Coaches" !in device.texts() }
        assertEquals(0, badge())

        // The group's menu (on its second row, shown when expanded) marks the whole group.
        steps("tap group_arrow", "tap menu", "tap More", "tap Mark all as unread")
        expect("group unread") { !onServer("N1").getBoolean("readStatus") && !onServer("N2").getBoolean("readStatus") && badge() == 4 }
        steps("tap menu", "tap More", "tap Mark all as read")
        expect("group read") { read("N1", "N2") && badge() == 0 }

        // Mistake: the server has deleted the notification of the row; the change fails and the row stays read.
        onServer(raised[0]).put("deleted", true)
        steps("tap menu", "tap Read status", "tap Mark as unread")
        expect("a toast says the change failed") { ShadowToast.getTextOfLatestToast() == "The read status could not be changed" }
        assertTrue("Bring your skates" in device.texts())
        assertEquals(0, badge())

        // Settings: the allowed categories and types with their status; a type set to Off and OK is off on the server.
        val menu = (device.top as StartActivity).toolbar!!.menu
        // markAllSeen stays hidden while nothing is unseen.
        assertFalse("nothing unseen", menu.findItem(R.id.markAllSeen).isVisible)
        steps("menu", "tap Notification settings")
        val settings = (device.top as StartActivity).notificationTypeAdapter!!
        // Only the allowed categories are listed, in order, one row each while collapsed.
        assertEquals(listOf("Events", "Rooms"), settings.types.map { (it as NotificationType).description })
        assertEquals(2, settings.itemCount)
        steps("tap Events")
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Event changed", "Invitation")))
        assertFalse("Removed from a room" in device.texts())
        // Rows: Events, its two types, Rooms; a type row gives its category and its index there.
        assertEquals(listOf(4, 0, 0, 1, -1, 1), listOf(settings.itemCount, settings.groupIndex(2), settings.childIndex(1),
            settings.childIndex(2), settings.childIndex(3), settings.groupIndex(3)))
        steps("tap type_content", "tap Off", "tap OK")
        // Only OK sends the choice to the server.
        expect("off on the server") { status("event.changed") == "off" }
        val game = server.raiseNotification("anna.berg", "event.changed", "event:E2", "Game on Sunday starts at 15:00")
        periodicSync("anna.berg")
        expect("raised notification listed") { "Game on Sunday starts at 15:00" in device.texts() && badge() == 1 }
        // The row is still listed and counted, but a type that is off raises no status-bar entry.
        assertEquals("no status-bar entry for a type that is off", emptyList<String>(), statusBar())
        steps("menu", "tap Notification settings", "tap Events", "tap type_content", "tap On", "back")
        // Choosing On and leaving with back, without OK, leaves the server setting off.
        assertEquals("back sends nothing", "off", status("event.changed"))

        // Mark all as seen: all read, the item hidden, the badge gone; delete all: nothing left, also after the next periodic sync.
        steps("menu", "tap Mark all as seen")
        expect("all read") { read("N1", game) && badge() == 0 }
        assertFalse(menu.findItem(R.id.markAllSeen).isVisible)
        steps("menu", "tap Delete all")
        expect("all deleted") { onServer("N1").optBoolean("deleted") && "3 notifications" !in device.texts() }
        periodicSync("anna.berg")
        // The deleted notifications must not come back with the next periodic sync.
        assertFalse(device.texts().toString(), "3 notifications" in device.texts() || "Game on Sunday starts at 15:00" in device.texts())
    }
}
