/*
 * Runs one long scenario on RoomListDevice: after form logon a periodic sync leads to the consent
 * viewer, and the consent is replaced on the server before Agree, so the confirmation of the shown
 * one is refused and lands in the error log, which is then cleared. A relaunch shows the newer
 * consent, whose id the server records after Agree, and a final relaunch no longer opens the
 * viewer.
 */
package app.consent

import androidx.appcompat.app.ActionBar
import com.sap.sports.teamone.v2.application.ConsentViewer
import com.sap.sports.teamone.v2.application.ErrorListActivity
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The consent that the server asks for: the rooms call answers 402, the app fetches the consent and shows it; Agree
 * confirms it (PUT) and the rooms come without a periodic sync. A consent replaced while it is open is refused (409):
 * the failure shows in the settings' error log until Clear errors.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentTest : RoomListDevice() {
    /**
     * Requests are recorded as method and path, so each check builds its string from this prefix,
     * such as PUT plus the prefix plus C2/confirm.
     */
    private val consentPath = "/acme/club/fnd/api/userConsent/v1/service/rest/consentMessage/"

    @Test
    fun paymentRequiredFetchesConsentAgreeConfirmsReplacedConsentIsListedAsError() {
        logOn("anna.berg", "puck-2026")
        server.replaceConsent("C2", "The club shares the match photos with the league.")
        periodicSync("anna.berg")
        assertTrue(device.top is ConsentViewer)
        assertTrue("GET ${consentPath}clubapp/message" in server.requests)
        // No up arrow leads past a consent that must be agreed to.
        assertEquals(0, (device.top as ConsentViewer).supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)

        // The club publishes another consent while this one is open: the confirmation is refused.
        server.replaceConsent("C3", "The club keeps the training data for one season.")
        device.perform("tap Agree")
        // The confirmation still names C2, the consent on screen, not C3, which the server now
        // holds.
        assertTrue("PUT ${consentPath}C2/confirm" in server.requests)
        assertEquals("The consent could not be confirmed.", ShadowToast.getTextOfLatestToast())
        device.perform("drawer")
        device.perform("tap Settings")
        device.perform("scroll Error log")
        // The visible texts serve as the failure message, so a failed check shows what was on
        // screen.
        assertTrue(device.texts().toString(), "1 error" in device.texts())
        device.perform("tap Error log")
        assertTrue(device.top is ErrorListActivity)
        // The error entry is labelled with the account's tenant name and user name.
        assertTrue(device.texts().toString(), "Harbour City Hockey Club (anna.berg)" in device.texts())
        device.perform("menu")
        device.perform("tap Clear errors")
        device.perform("tap Delete")   // and the list closes
        assertTrue(device.texts().toString(), "0 errors" in device.texts())
        device.perform("back")

        // A new launch logs on again: the rooms are refused until the new consent is confirmed.
        server.postMessage("R2", "mia.lund", "Photos are online")
        device.perform("launch")
        // The relaunch logs on again before the consent can appear, so the device settles first.
        device.settle(10_000)
        assertTrue(device.top is ConsentViewer)
        assertEquals("The club keeps the training data for one season.", (device.top as ConsentViewer).contentText)
        device.perform("tap Agree")
        // The server keeps the confirmed consent's id on the user, showing that this Agree
        // confirmed C3.
        assertEquals("C3", server.users["anna.berg"]!!.getString("consentConfirmed"))
        assertEquals("Consent confirmed", ShadowToast.getTextOfLatestToast())
        assertTrue(device.top is StartActivity)
        // The message posted to R2 before the relaunch appears once the rooms load.
        assertTrue(device.texts().toString(), "Photos are online" in device.texts())

        device.perform("launch")
        device.settle(10_000)
        // With C3 confirmed, a further launch does not ask again.
        assertFalse(device.top is ConsentViewer)
    }
}
