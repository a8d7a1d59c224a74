/*
 * Walks a first launch: the consent viewer shows the EULA, Agree stores 1 in
 * AppBootstrap.eulaPref, and the logon form follows. The logon button is enabled only while
 * server, user name and password are all filled in, and a relaunch then goes straight to the logon
 * form.
 */
package app.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sap.sports.teamone.R
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.ConsentViewer
import device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as a launcher tap makes it: the EULA once, then the logon form. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val device = Device(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun firstStartAsksForTheEulaOnceThenShowsTheLogonForm() {
        // Robolectric keeps static state between tests of one run: only this test sees a first start.
        device.launch()
        device.settle(2_000)
        assertTrue(device.top is ConsentViewer)
        device.perform("tap Agree")
        assertEquals(1, AppBootstrap.eulaPref.value)
        val logon = device.top as LogonActivity
        device.perform("type serverInput https://teamone.example")
        device.perform("type userNameInput anna.berg")
        assertFalse(logon.findViewById<android.view.View>(R.id.logonButton).isEnabled)
        device.perform("type passwordInput secret")
        assertTrue(logon.findViewById<android.view.View>(R.id.logonButton).isEnabled)
        // With no text given the user name is emptied, which turns the button off again.
        device.perform("type userNameInput")
        assertFalse(logon.findViewById<android.view.View>(R.id.logonButton).isEnabled)
        device.perform("launch")
        // The EULA is not shown a second time, since eulaPref already holds 1.
        assertTrue(device.top is LogonActivity)
    }
}
