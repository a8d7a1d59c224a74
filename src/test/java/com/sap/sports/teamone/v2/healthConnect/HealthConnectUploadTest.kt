/*
 * Plays a single scenario on the simulated device, so each step depends on the screen and
 * permissions the previous one left. The fake server records posted payloads per user and event
 * under a "user/event" key, and the assertions read that key after each Upload. The final check is
 * static: it asks the package manager which activity answers Health Connect's permission-usage
 * intent.
 */
package com.sap.sports.teamone.v2.healthConnect

import android.content.Intent
import com.sap.sports.teamone.v2.application.fragment.EventListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A training's workouts from the phone's Health Connect (stubs/device/health-connect.json: two sessions on the day of
 * "Off-ice training", E8) uploaded as anna.berg with the calendar synced: the upload icon opens the integration dialog,
 * Connect and `allow` connect; back in the app (the zones load on the Events tab's resume) the icon lists the
 * sessions, a session shows its duration, bpm and time per zone; Upload → the server holds it and the icon shows it
 * uploaded; the second session is uploaded too; a training without sessions shows the no-workouts text.
 */
@RunWith(RobolectricTestRunner::class)
class HealthConnectUploadTest : EventListDevice() {
    @Test
    fun connectListAndUploadSessions() {
        openEvents("anna.berg", "puck-2026")
        device.perform("switch Synchronize calendar")
        device.perform("allow")
        device.settle(10_000)
        device.perform("scroll Off-ice training")
        device.perform("tap \\uE9EE")   // the upload icon, while not connected: the integration dialog
        device.perform("tap Connect")
        device.perform("allow")
        assertTrue(device.texts().toString(), "Access to Health Connect was granted." in device.texts())
        device.perform("tap Close")
        // Relaunching returns to the app after the permission flow, and the tab is tapped again so
        // that the Events tab resumes.
        device.perform("launch")
        device.settle(10_000)
        device.perform("tap action_events")
        device.perform("scroll Off-ice training")

        device.perform("tap \\uE9EE")
        // settle gives the session list time to load before a session is tapped.
        device.settle(5_000)
        device.perform("tap Gym circuit")
        // The training's card, the session's duration, bpm and (zone 2: 114-133 bpm) time per zone.
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Off-ice training", "Gym circuit", "0 hr, 50 min", "175 bpm", "0 hr, 16 min", "Back")))
        device.perform("tap Upload")
        device.settle(5_000)
        // single() fails on zero posts or on several, so exactly one upload went out for this
        // training.
        val posted = server.performanceData["anna.berg/E8"]!!.single()
        assertEquals("HC1", posted.getString("sessionId"))
        // 3000 s is the 50 minutes shown on the session screen.
        assertEquals(3000, posted.getInt("duration"))
        assertEquals(5, posted.getJSONArray("heartRateZones").length())

        device.perform("tap \\uEA68")   // the icon shows the training uploaded; the second session
        device.settle(5_000)
        device.perform("tap Cool-down run")
        device.perform("tap Upload")
        device.settle(5_000)
        // Both sessions are kept for the training, in upload order.
        assertEquals(listOf("HC1", "HC2"), server.performanceData["anna.berg/E8"]!!.map { it.getString("sessionId") })

        device.perform("tap \\uE9EE")   // Skating drills (E7): no sessions that day
        assertTrue(device.texts().toString(), "No workouts" in device.texts())

        // Health Connect's permission screen links to the app's terms (Android 14 on: VIEW_PERMISSION_USAGE).
        val usage = Intent(Intent.ACTION_VIEW_PERMISSION_USAGE).addCategory("android.intent.category.HEALTH_PERMISSIONS").setPackage(context.packageName)
        // targetActivity is set for an activity-alias, so the one match must be an alias that
        // points at ConsentViewer.
        assertEquals("com.sap.sports.teamone.v2.application.ConsentViewer",
            context.packageManager.queryIntentActivities(usage, 0).single().activityInfo.targetActivity)
    }
}
