/*
 * Logs on through the form against RoomListDevice's server: a wrong password leaves LogonActivity
 * with an error dialog, dismissed with OK, and the right one stores an account whose person and
 * tenant names come from the server. Ending all sessions then checks that a later fetchJson call
 * logs on again by itself and returns the logged-on person.
 */
package app.logon

import app.account.AccountCache
import app.account.server.NavigationHolder
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Form logon against the stand-in server: a wrong password keeps the form, the right one opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class FormLogonTest : RoomListDevice() {
    @Test
    fun wrongPasswordKeepsTheFormRightPasswordOpensTheMainScreen() {
        submitLogon("anna.berg", "wrong-password")
        // The form is still on top right after the submit; the error text shows only after the
        // device settles.
        assertTrue(device.top is LogonActivity)
        device.settle(5_000)
        assertTrue(device.texts().toString(), "User name or password is wrong." in device.texts())

        device.perform("tap OK")
        logOn("anna.berg", "puck-2026")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!
        assertEquals("Anna Berg", account.personName)
        assertEquals("Harbour City Hockey Club", account.tenantName)

        // An ended session is restored by a new form logon, and the request goes through.
        server.expireSessions()
        val me = NavigationHolder.instance.fetchJson(account, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/me")
        assertEquals("P1001", me.getJSONObject("loginPerson").getString("personId"))
    }
}
