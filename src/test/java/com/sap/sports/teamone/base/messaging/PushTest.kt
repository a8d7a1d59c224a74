/*
 * Runs the whole push flow on one device. After a form logon, device tokens are handed to the app
 * and checked in the server's subscription map, whose key pairs the provider token with the user
 * name and whose value is the account id. Server notifications and room messages then arrive
 * through a plain push that makes the app sync, and the resulting status-bar entries are opened to
 * see where they lead. The helpers read one channel's entry texts from the shadowed
 * NotificationManager and the notification badge from the bottom navigation. A second account is
 * added through the account panel to check subscriptions that share a token.
 */
package com.sap.sports.teamone.base.messaging

import android.app.NotificationManager
import app.account.AccountCache
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.RoomFeedActivity
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import com.sap.sports.teamone.v2.notification.NotificationType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From form logon: a token is registered with the server under the app's account id and a new one replaces it; a raised
 * notification comes by push into the list, the badge and the status bar, and its entry opens the Notifications tab; a
 * chat message comes by push into the Rooms tab and its entry opens the room. Pushes of another account or an unknown
 * type change nothing; a type-5 push brings the allowed types into the settings dialog. A second account on the phone
 * gets its own subscription, and a text that it sends reaches the first account's status bar.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : RoomListDevice() {
    private fun expect(message: String, condition: () -> Boolean) {
        // Polls like the other push tests, but adds the visible texts to the failure message.
        repeat(30) { if (!condition()) device.settle(1_000) }
        assertTrue(message + ": " + device.texts(), condition())
    }

    /**
     * The texts of all entries posted on the given channel, read from EXTRA_TEXT.
     */
    private fun statusBar(channel: String): List<String> = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == channel }.map { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() }

    /**
     * A missing or hidden badge counts as zero; the cast makes the call fail on any screen other
     * than the main one.
     */
    private fun badge(): Int = (device.top as StartActivity).bottomNav!!.getBadge(R.id.action_notifications)?.takeIf { it.isVisible }?.number ?: 0

    @Test
    fun tokenRegisteredPushSyncsAndEntriesOpenTheirTarget() {
        logOn("anna.berg", "puck-2026")
        val accountId = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!.accountId
        device.perform("token dA1-firstDeviceToken")
        expect("subscription A") { server.push.subscriptions == mapOf(("fcm:dA1-firstDeviceToken" to "anna.berg") to accountId) }
        device.perform("token dB2-secondDeviceToken")
        expect("B replaces A") { server.push.subscriptions == mapOf(("fcm:dB2-secondDeviceToken" to "anna.berg") to accountId) }
        // The two unread items come from the seed data, before any push arrives.
        expect("two unread") { badge() == 2 }

        server.raiseNotification("anna.berg", "event.changed", "event:E2", "Game on Sunday starts at 15:00")
        // A plain push is enough to make the app sync, and the new notification raises the badge
        // from 2 to 3.
        device.perform("push")
        expect("entry, badge") { statusBar("Notifications") == listOf("Game on Sunday starts at 15:00") && badge() == 3 }
        device.perform("open Game on Sunday")
        expect("Notifications tab") { (device.top as? StartActivity)?.bottomNav?.selectedItemId == R.id.action_notifications &&
            "Game on Sunday starts at 15:00" in device.texts() }

        // Mistakes: another account's push and an unknown type change nothing.
        device.perform("push messageType=4 clientAccountId=0badc0de")
        // A push for an unknown account id and one of the unknown type 9; the message posted next
        // must not show until a valid push arrives.
        device.perform("push messageType=9 clientAccountId=$accountId")
        server.postMessage("R1", "jonas.keller", "Ice time moved to seven")
        device.perform("tap action_rooms")
        // The three-second wait gives any sync that the wrong pushes might have started time to
        // show the message.
        device.settle(3_000)
        assertTrue("Ice time moved to seven" !in device.texts())

        device.perform("push")
        expect("Rooms tab and entry") { "Ice time moved to seven" in device.texts() && statusBar("Rooms").any { "Ice time moved to seven" in it } }
        device.perform("open Ice time moved to seven")
        expect("First Team open") { (device.top as? RoomFeedActivity) != null && "First Team" in device.texts() }

        // Type 5: the allowed types changed on the server reach the settings dialog.
        device.perform("back")
        // Only event.changed stays allowed, and the dialog lists it under the description Events.
        server.allowNotificationTypes(listOf("event.changed"))
        device.perform("push")
        device.settle(3_000)
        listOf("tap action_notifications", "menu", "tap Notification settings").forEach(device::perform)
        // The adapter is read from the main screen after the menu opened the dialog; the !! fails
        // if the dialog was not built.
        val settings = (device.top as StartActivity).notificationTypeAdapter!!
        expect("only Events") { settings.types.map { (it as NotificationType).description } == listOf("Events") }

        // A second account on the phone: Jonas's subscription joins Anna's under the token; his text, sent through the
        // API, reaches Anna's account by push, and its entry opens First Team for her.
        listOf("back", "drawer", "tap accountPanel", "tap New account", "type userNameInput jonas.keller",
            "type passwordInput blue-line-7", "tap Log on").forEach(device::perform)
        // The new account's id becomes the value of its own subscription key.
        val jonasId = AccountCache.instance.findByCredentials(server.url, "jonas.keller")!!.accountId
        // The token registered last is reused for the new account, so both keys share it.
        expect("two subscriptions") { server.push.subscriptions == mapOf(("fcm:dB2-secondDeviceToken" to "anna.berg") to accountId,
            ("fcm:dB2-secondDeviceToken" to "jonas.keller") to jonasId) }
        // The message is sent through the feed input of the new account, which is the current one
        // after its logon.
        listOf("tap action_rooms", "tap First Team", "type feed_input_text Pucks are in the van", "tap feed_input_send_button").forEach(device::perform)
        expect("sent") { "Pucks are in the van" in server.rooms.getValue("R1").getJSONArray("messages").toString() }
        listOf("back", "push").forEach(device::perform)
        expect("Anna's entry") { statusBar("Rooms").any { "Pucks are in the van" in it } }
        device.perform("open Pucks are in the van")
        // The opened room must belong to the first account, for which the entry was raised, not to
        // the sender.
        expect("First Team open for Anna") { (device.top as? RoomFeedActivity)?.account?.username == "anna.berg" && "Pucks are in the van" in device.texts() }
    }
}
