/*
 * After a form logon, feeds simulated pushes to the device and counts the server's
 * notification-sync requests to see which pushes start a sync, including while the account is
 * locked, when only a sign-in notification appears. It then calls
 * CollectionUtils.updateFcmDeviceToken directly and reads the server's push subscriptions to see
 * which accounts a token is registered for. The expect helper polls the device until its condition
 * holds.
 */
package com.sap.sports.teamone.base.messaging

import android.app.NotificationManager
import app.account.AccountCache
import app.account.AccountRecord
import app.feed.CollectionUtils
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules that push rests on, after form logon: FcmListenerService syncs nothing for a message without type or
 * account, of an unknown account or type, and gives a locked account only its sign-in entry; updateFcmDeviceToken
 * registers a new token for the fcm accounts, an unchanged one again for the given account, and nothing for another
 * provider.
 */
@RunWith(RobolectricTestRunner::class)
class PushRulesTest : RoomListDevice() {
    private fun expect(message: String, condition: () -> Boolean) {
        // Settles for up to 30 one-second rounds while the condition fails and asserts it at the
        // end; once it is true, the remaining rounds do nothing.
        repeat(30) { if (!condition()) device.settle(1_000) }
        assertTrue(message, condition())
    }

    @Test
    fun listenerBranchesAndTokenRegistration() {
        logOn("anna.berg", "puck-2026")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg") as AccountRecord
        val id = account.accountId
        fun syncs() = server.requests.count { "/m/nms/v1/notifications" in it }
        device.settle(3_000)
        // The settle above lets the logon's own syncs finish, so this count is the baseline that
        // every ignored push must leave unchanged.
        val before = syncs()
        listOf("push clientAccountId=$id", "push messageType=4", "push messageType=4 clientAccountId=0badc0de",
            "push messageType=9 clientAccountId=$id").forEach(device::perform)
        device.settle(3_000)
        assertEquals(before, syncs())
        // With state 200 the push must leave the sync count unchanged and raise exactly one entry
        // on the Account channel.
        account.state = 200
        device.perform("push messageType=4 clientAccountId=$id")
        assertEquals("locked: no sync", before, syncs())
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.count { it.channelId == "Account" })
        account.state = 0
        device.perform("push messageType=4 clientAccountId=$id")
        expect("a valid push syncs") { syncs() > before }

        // A null account stands for a new token, which is registered for every fcm account; the
        // keys pair the provider-prefixed token with the user name.
        CollectionUtils.updateFcmDeviceToken(null, "dA1-firstDeviceToken")
        expect("new token registered") { server.push.subscriptions.keys == setOf("fcm:dA1-firstDeviceToken" to "anna.berg") }
        server.push.subscriptions.clear()
        // The subscriptions are cleared first, so the unchanged token must be sent again for this
        // account to appear.
        CollectionUtils.updateFcmDeviceToken(account, "dA1-firstDeviceToken")
        expect("same token registered again") { server.push.subscriptions.keys == setOf("fcm:dA1-firstDeviceToken" to "anna.berg") }
        // Once the only account uses another provider, a new token must register nowhere, and the
        // earlier key stays as it was.
        account.pushProvider = "other"
        CollectionUtils.updateFcmDeviceToken(null, "dB2-secondDeviceToken")
        device.settle(3_000)
        assertEquals("not an fcm account", setOf("fcm:dA1-firstDeviceToken" to "anna.berg"), server.push.subscriptions.keys)
    }
}
