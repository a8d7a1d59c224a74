/*
 * One Robolectric test checks three settings rules after logon. The first is how
 * NavigationHolder.checkStatus turns response codes into exceptions and escalates the account. The
 * second is how the error log names refused operations. The third is how the all-day reminder
 * dialog packs its three choices into one preference value. A local HttpURLConnection subclass
 * supplies the status codes without any network, and the errors are saved straight into the
 * account's ErrorLog before the settings screen reads them.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.widget.Spinner
import app.account.AccountCache
import app.account.server.NavigationHolder
import app.core.AppBootstrap
import app.sync3.ErrorLog
import app.sync3.SyncHelper
import com.sap.sports.mobile.android.network.ex.HttpException
import com.sap.sports.mobile.android.network.ex.PaymentRequiredException
import com.sap.sports.mobile.android.sync.Error
import com.sap.sports.teamone.R
import java.util.LinkedList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The rules under the settings and the consent: 402 is a PaymentRequiredException that escalates the account once
 * (other statuses stay HttpExceptions); each refused operation has its text with the object type; a reminder packs
 * mode, offset and count.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest : RoomListDevice() {
    /**
     * Only the URL and the code matter: connecting does nothing, and the error stream is empty.
     */
    private fun answer(code: Int) = object : java.net.HttpURLConnection(java.net.URL(server.url)) {
        override fun getResponseCode() = code
        override fun getErrorStream() = java.io.ByteArrayInputStream(ByteArray(0))
        override fun connect() {}
        override fun disconnect() {}
        override fun usingProxy() = false
    }

    @Test
    fun paymentRequiredErrorTextsReminderValue() {
        logOn("anna.berg", "puck-2026")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!
        // The first 402 throws with escalated true and sets the account state to 1.
        assertTrue(assertThrows(PaymentRequiredException::class.java) { NavigationHolder.instance.checkStatus(account, answer(402)) }.escalated)
        assertEquals(1, account.state)
        // A second 402 still throws, but it is not escalated again.
        assertFalse("escalated once", assertThrows(PaymentRequiredException::class.java) { NavigationHolder.instance.checkStatus(account, answer(402)) }.escalated)
        // A status other than 402 is a plain HttpException that carries its code.
        assertEquals(409, assertThrows(HttpException::class.java) { NavigationHolder.instance.checkStatus(account, answer(409)) }.httpStatusCode)

        // operation 1 create, 2 delete, 3 update
        (SyncHelper.getOrCreatePersistenceObject(account, "Error") as ErrorLog)
            .save(LinkedList((1..3).map { Error(account, "room", "R$it", "room", "Room", "Team $it", "HTTP 409", it) }))
        device.perform("drawer")
        device.perform("tap Settings")
        device.perform("scroll Error log")
        assertTrue(device.texts().toString(), "3 errors" in device.texts())
        device.perform("tap Error log")
        // Operation 1 (create) gives "Saving Room", 2 (delete) gives "Deleting Room" and 3
        // (update) gives "Saving Room"; after sorting, Deleting comes first.
        assertEquals(listOf("Deleting Room", "Saving Room", "Saving Room"), device.texts().filter { it.endsWith(" Room") }.sorted())
        device.perform("back")

        device.perform("scroll All-day event reminder")
        device.perform("tap All-day event reminder")
        ShadowDialog.getLatestDialog().apply {
            // Chooses position 2 in both the mode spinner and the offset spinner.
            findViewById<Spinner>(R.id.reminder_mode)!!.setSelection(2)
            findViewById<Spinner>(R.id.reminder_offset)!!.setSelection(2)
        }
        device.perform("type reminder_count 3")
        device.perform("tap Save")
        // The count goes from bit 4 up, the offset into bits 2–3 and the mode into the low bits: 3
        // shl 4 = 48, 2 shl 2 = 8, plus 2, which is 58.
        assertEquals((3 shl 4) or (2 shl 2) or 2, AppBootstrap.reminderAlldayPref.value)
        // The setting's summary is read back from the stored value.
        assertTrue(device.texts().toString(), "Alarm 3 days before" in device.texts())
    }
}
