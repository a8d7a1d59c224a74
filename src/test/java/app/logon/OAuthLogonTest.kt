/*
 * Types a short server name, taps Verify and expects exactly one browser page, the OAuth authorize
 * page; the device's browser step then enters the credentials. After settling, the app is on
 * StartActivity with an account found by the full server prefix, and once sessions end a fetchJson
 * call still returns the logged-on person.
 */
package app.logon

import app.account.AccountCache
import app.account.server.NavigationHolder
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A cloud server logs on through the OAuth page (PKCE); the device plays the browser. */
@RunWith(RobolectricTestRunner::class)
class OAuthLogonTest : RoomListDevice() {
    @Test
    fun cloudServerLogsOnThroughTheAuthorizePage() {
        startApp()
        device.perform("type serverInput harbour")
        device.perform("tap Verify")
        // single() fails if no page or more than one page was opened.
        assertTrue(device.browserPages.single().startsWith("https://oauth.eu10.platform.example/oauth/authorize?"))
        device.perform("browser anna.berg puck-2026")
        device.settle(10_000)
        assertTrue(device.top is StartActivity)
        val account = AccountCache.instance.findByServerPrefix("https://harbour.eu10.platform.example")!!
        assertEquals("anna.berg", account.username)
        assertEquals("Anna Berg", account.personName)

        // An ended session is restored with the refresh token, and the request goes through.
        server.expireSessions()
        val me = NavigationHolder.instance.fetchJson(account, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/me")
        assertEquals("P1001", me.getJSONObject("loginPerson").getString("personId"))
    }
}
