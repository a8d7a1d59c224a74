/*
 * Parses notification and notification-type JSON with their own parsers, then checks the derived
 * fields, the ordering and the status values. The last test builds an account on plain file stores
 * in a temporary directory. It writes the pending mark-all marker straight into the store, so the
 * outbound state and the unread count can be read for each marker value.
 */
package com.sap.sports.teamone.v2.notification

import app.account.AccountRecord
import file.cache.LruMemoryCache
import file.cache.PlainFileStore
import java.nio.file.Files
import java.util.LinkedList
import notification.NotificationStore
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the Notifications tab rests on: parsing and order, type status, the mark-all outbound states. */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    private fun notifications(json: String) = Notification.jsonParser.parseArray<Notification>(JSONArray(json))

    @Test
    fun notificationsWithoutIdAreDroppedGroupedByReferenceNewestFirst() {
        val list = notifications("""[
            {"notificationUUID": "a", "notificationType": "event.changed", "referenceType": "event", "referenceId": "E1", "raisedAt": 100},
            {"notificationType": "event.changed", "referenceType": "event", "referenceId": "E1", "raisedAt": 500},
            {"notificationUUID": "b", "notificationType": "event.invitation", "referenceType": "event", "referenceId": "E1", "raisedAt": 300},
            {"notificationUUID": "c", "notificationType": "room", "referenceType": "room", "referenceId": "E1", "raisedAt": 100}]""")
        // The entry without a notificationUUID is dropped, and the rest keep their input order.
        assertEquals(listOf("a", "b", "c"), list.map { it.notificationId })
        // The category is the type up to its first dot, and a type without a dot is its own
        // category.
        assertEquals(listOf("event", "event", "room"), list.map { it.notificationCategoryId })
        assertEquals(list[0].groupId(), list[1].groupId())
        // a and c share referenceId E1, so the group id must include the reference type as well.
        assertNotEquals("same id, other reference type", list[0].groupId(), list[2].groupId())
        // b at 300 comes first. a and c tie at 100, and c sorts before a.
        assertEquals("newest first, equal times by id", listOf("b", "c", "a"), list.sorted().map { it.notificationId })
    }

    @Test
    fun typeStatusOnMuteAndAnythingElseOff() {
        val types = NotificationType.jsonParser.parseArray<NotificationType>(JSONArray("""[{"notificationType": "event", "status": "on"},
            {"notificationType": "event.changed", "status": "mute"}, {"notificationType": "event.invitation", "status": "sleep"},
            {"notificationType": "room.added"}]"""))
        // on maps to 2, mute maps to 1, and any other or missing status maps to 0.
        assertEquals(listOf(2, 1, 0, 0), types.map { it.status })
        assertTrue(types[0].isOn() && types[1].isMute() && types[2].isOff())
        assertEquals(listOf(true, false), listOf(types[0].isCategory(), types[1].isCategory()))
        assertEquals("event", types[2].categoryId)
    }

    @Test
    fun markAllStatesAndNoUnreadCountWhileOnePends() {
        val dir = Files.createTempDirectory("account").toFile()
        val account = AccountRecord("a1", "anna.berg", "https://localhost")
        account.store = PlainFileStore(dir, "store", LruMemoryCache(10))
        account.objectStore = PlainFileStore(dir, "objects", LruMemoryCache(10))
        val store = NotificationStore(account)
        store.save(LinkedList(notifications("""[{"notificationUUID": "a"}, {"notificationUUID": "b"}, {"notificationUUID": "c", "readStatus": true}]""")))
        // Writes a map holding the marker under markNotifications. The states below show INSTANCE
        // acting as mark all read and null as delete all.
        fun pending(marker: MarkNotifications?) = account.store.put(hashMapOf("markNotifications" to marker), "markNotifications")

        assertEquals(listOf(0, 2), listOf(MarkNotifications.getOutboundState(account), store.unreadCount))
        pending(MarkNotifications.INSTANCE)
        // The state is 3 while mark all read is pending, and the unread count reads 0 for that
        // whole time.
        assertEquals("mark all read pending", listOf(3, 0), listOf(MarkNotifications.getOutboundState(account), store.unreadCount))
        pending(null)
        assertEquals("delete all pending", listOf(2, 0), listOf(MarkNotifications.getOutboundState(account), store.unreadCount))
        assertTrue(MarkNotifications.isPending(account))
        // Removing the key ends the pending state and restores the unread count of 2.
        account.store.remove("markNotifications")
        assertFalse(MarkNotifications.isPending(account))
        assertEquals(listOf(0, 2), listOf(MarkNotifications.getOutboundState(account), store.unreadCount))
    }
}
