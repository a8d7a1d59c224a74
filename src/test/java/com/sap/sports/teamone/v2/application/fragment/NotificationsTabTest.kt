package com.sap.sports.teamone.v2.application.fragment

import android.app.NotificationManager
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.StartActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Notifications tab after form logon (seed: two notifications on event E1, one read on room R3): rows grouped by
 * reference with the tab's badge and a status-bar entry per unread reference; a tap opens the target and marks the
 * group read on both sides.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTabTest : RoomListDevice() {
    /** Form logon; waits for the main screen while the machine is slow. */
    private fun logOnAnna() {
        device.launch()
        device.settle(2_000)
        listOf("tap Agree", "type serverInput " + server.url, "type userNameInput anna.berg", "type passwordInput puck-2026", "tap Log on")
            .forEach(device::perform)
        repeat(30) { if (device.top !is StartActivity) device.settle(1_000) }
        device.settle(5_000)
    }

    private fun onServer(id: String): JSONObject = server.users["anna.berg"]!!.getJSONArray("notifications")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.single { it.getString("notificationUUID") == id }

    /** The texts of the status bar's entries. */
    private fun statusBar(): List<String> = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() }

    private fun badge(): Int = (device.top as StartActivity).bottomNav!!.getBadge(R.id.action_notifications)
        ?.takeIf { it.isVisible }?.number ?: 0

    @Test
    fun listTapMarksReadAndOpensTarget() {
        logOnAnna()
        periodicSync("anna.berg")
        device.perform("tap action_notifications")
        val texts = device.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("2 notifications", "Practice on Friday moved to 18:00", "Jonas Keller added you to Coaches")))
        assertTrue(texts.toString(), texts.indexOf("2 notifications") < texts.indexOf("Jonas Keller added you to Coaches"))
        assertEquals(2, badge())
        assertEquals(listOf("Practice on Friday moved to 18:00"), statusBar())

        device.perform("tap Practice on Friday moved to 18:00")
        device.settle(5_000)
        assertTrue(onServer("N1").getBoolean("readStatus") && onServer("N2").getBoolean("readStatus"))
        assertEquals(0, badge())
        assertEquals(emptyList<String>(), statusBar())
        assertEquals(listOf(server.url + "/sap/sports/fnd/ui/event/index.html#/events/E1"), device.browserPages)
    }
}
