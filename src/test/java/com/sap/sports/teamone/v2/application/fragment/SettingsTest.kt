/*
 * Runs one signed-in session on the simulated device from the drawer into Settings, checking
 * visible texts, the top activity and stored preferences after each step. The steps depend on
 * their order: the room hidden by the first swipe is the one Delete local data must bring back,
 * and the last drawer opens from the start screen that going back reaches. settle is called before
 * checks that need a new activity on top.
 */
package com.sap.sports.teamone.v2.application.fragment

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.account.AccountCache
import app.core.AppBootstrap
import com.sap.sports.teamone.v2.application.SettingsActivity
import com.sap.sports.teamone.v2.application.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's About and Send log, and Settings: the event reminder (an empty count is refused), Delete local data
 * (a hidden room is back, the tenant logo is stored again), the appearance.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : RoomListDevice() {
    @Test
    fun aboutSendLogReminderDeleteLocalDataAppearance() {
        logOn("anna.berg", "puck-2026")
        // This swipe hides Parents, and the room list checked after Delete local data must show it
        // again.
        device.perform("swipe Parents")
        device.perform("drawer")
        device.perform("tap About")
        assertTrue(device.texts().toString(), "Version 1.0" in device.texts())
        val mail = printed("tap Send log")
        assertTrue(mail, "mail: to help@helpdesk.example" in mail && "mail: subject Team One 1.0." in mail && "log.txt" in mail)
        val log = context.cacheDir.walk().first { it.name == "log.txt" }.readText()
        assertTrue(log, "User name:      anna.berg" in log)

        device.perform("drawer")
        device.perform("tap Settings")
        device.settle(5_000)
        assertTrue(device.texts().toString(), device.top is SettingsActivity)
        device.perform("scroll Event reminder")
        device.perform("tap Event reminder")
        device.perform("type reminder_count 2")
        device.perform("tap Save")
        assertTrue(device.texts().toString(), "Notification 2 hours before" in device.texts())
        device.perform("tap Event reminder")
        // Typing with no value leaves the field empty, so after Save the label must still show the
        // earlier count of 2.
        device.perform("type reminder_count")
        device.perform("tap Save")
        assertTrue(device.texts().toString(), "Notification 2 hours before" in device.texts())
        // (2 shl 4) or (1 shl 2) or 1 is 32 + 4 + 1 = 37. The entered count 2 sits from bit 4 up,
        // and the refused empty entry must not have changed it.
        assertEquals((2 shl 4) or (1 shl 2) or 1, AppBootstrap.reminderStdPref.value)

        device.perform("scroll Delete local data")
        device.perform("tap Delete local data")
        device.perform("tap Yes")
        device.perform("back")
        device.settle(5_000)
        assertTrue(device.top is StartActivity)
        assertEquals(listOf("First Team", "Parents"), rooms())
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!
        assertTrue(AppBootstrap.tenantCache.getFile(account.tenantPictureId).exists())

        device.perform("drawer")
        device.perform("tap Settings")
        device.perform("scroll Appearance")
        device.perform("tap Appearance")
        device.perform("tap Dark")
        // Choosing Dark stores the string "1" under prefDayNightMode and also switches the
        // process-wide default night mode straight away.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("prefDayNightMode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
