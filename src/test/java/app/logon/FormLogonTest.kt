package app.logon

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.account.AccountCache
import app.account.server.NavigationHolder
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.StartActivity
import device.Device
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Server

/** Form logon against the stand-in server: a wrong password keeps the form, the right one opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class FormLogonTest {
    private val server = Server(File("stubs/server/seed.json")).start().apply { installOnDevice() }
    private val device = Device(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun stop() = server.stop()

    @Test
    fun wrongPasswordKeepsTheFormRightPasswordOpensTheMainScreen() {
        device.launch()
        device.settle(2_000)
        device.perform("tap Agree")
        device.perform("type serverInput " + server.url)
        device.perform("type userNameInput anna.berg")
        device.perform("type passwordInput wrong-password")
        device.perform("tap Log on")
        assertTrue(device.top is LogonActivity)
        device.settle(5_000)
        assertTrue(device.texts().toString(), "User name or password is wrong." in device.texts())

        device.perform("tap OK")
        device.perform("type serverInput " + server.url)
        device.perform("type userNameInput anna.berg")
        device.perform("type passwordInput puck-2026")
        device.perform("tap Log on")
        device.settle(10_000)
        assertTrue(device.top is StartActivity)
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!
        assertEquals("Anna Berg", account.personName)
        assertEquals("Harbour City Hockey Club", account.tenantName)

        // An ended session is restored by a new form logon, and the request goes through.
        server.expireSessions()
        val me = NavigationHolder.instance.fetchJson(account, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/me")
        assertEquals("P1001", me.getJSONObject("loginPerson").getString("personId"))
    }
}
