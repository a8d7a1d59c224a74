/*
 * Sets the device.lockScreen system property to none before the Device is built, then launches and
 * expects LogonActivity to show the lock-screen notice without an Agree button and to finish when
 * Close is tapped.
 */
package app.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sap.sports.teamone.base.logon.LogonActivity
import device.Device
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A phone without a secure lock screen: the app refuses to start and closes with the dialog's button. */
@RunWith(RobolectricTestRunner::class)
class InsecureDeviceTest {
    @Test
    fun startWithoutSecureLockScreenIsRefused() {
        System.setProperty("device.lockScreen", "none")
        val device = Device(ApplicationProvider.getApplicationContext<Application>())
        device.launch()
        device.settle(2_000)
        assertTrue(device.top is LogonActivity)
        assertTrue("Please set up a secure screen lock to use this app." in device.texts())
        assertTrue("Agree" !in device.texts())
        device.perform("tap Close")
        // After Close the activity may already be gone, leaving no top, or still be on top while
        // finishing.
        assertTrue(device.top == null || device.top!!.isFinishing)
    }
}
