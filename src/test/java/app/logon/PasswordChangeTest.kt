/*
 * Runs a password-change logon on the test device: the form logon with the first password stops on
 * the logon screen and asks for a new one. The new password is typed and confirmed, and the
 * server's user record must then hold it. The server's sessions are then expired and the cached
 * account's session is dropped, so the relaunch has to log on again with the stored credentials.
 */
package app.logon

import app.account.AccountCache
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Form logon of a user whose password must be changed: the logon asks for the new password, the server's change
 * call takes it, the main screen follows, and later logons use the new password.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordChangeTest : RoomListDevice() {
    @Test
    fun logonAsksForTheNewPasswordTheServerTakesItAndLaterLogonsUseIt() {
        submitLogon("lea.vogt", "first-day-1")
        device.settle(10_000)
        // The visible texts are the assertion's message, so a failure shows what the screen held
        // instead of the prompt.
        assertTrue(device.texts().toString(), "Please enter your new password." in device.texts())
        assertTrue(device.top is LogonActivity)
        device.perform("type credentialsPassword new-season-2")
        device.perform("tap Confirm")
        device.settle(10_000)
        assertTrue(device.top is StartActivity)
        assertEquals("new-season-2", server.users["lea.vogt"]!!.getString("password"))

        // The server ends its sessions; the next start logs on again with the stored, new password.
        server.expireSessions()
        val account = AccountCache.instance.findByCredentials(server.url, "lea.vogt")!!
        // Clearing the local session as well as the server's keeps the relaunch from reusing old
        // cookies, so it must do a full logon.
        account.clearSession()
        device.perform("launch")
        device.settle(10_000)
        assertTrue(device.top is StartActivity)
        // A new cookie starting with xsId= shows that the relaunch's logon succeeded with the
        // credentials the account now holds.
        assertTrue(account.sessionCookies, account.sessionCookies!!.startsWith("xsId="))
    }
}
