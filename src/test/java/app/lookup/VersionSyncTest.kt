/*
 * Checks how the server's version information reaches the app after a form logon. VersionDevice
 * reads the account's cached "version" value and polls the device until a condition holds.
 * VersionSyncTest checks the stored fields and the push provider, then raises the server's
 * recommended and required client versions and relaunches to watch the update banner change.
 * VersionMissingTest removes the call and expects an empty store and a working app.
 */
package app.lookup

import app.account.AccountCache
import app.account.AccountRecord
import app.sync3.SyncHelper
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Banner texts matched against the device's visible texts; the required banner must show without a
 * Later button.
 */
private const val REQUIRED = "Please update the app to continue."
private const val RECOMMENDED = "A new version of the app is available."

/** The account's "version" store as the app's readers load it. */
abstract class VersionDevice : RoomListDevice() {
    /**
     * Pairs the cached account with its version value, which is null until the logon's fetch has
     * stored it; the !! fails the test if the account itself is missing.
     */
    protected fun stored() = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!.let {
        it as AccountRecord to (SyncHelper.getOrCreatePersistenceObject(it, "version") as LookupResult).value
    }

    /** Lets the device run until the condition holds (a busy machine answers slowly), for at most 40 rounds. */
    protected fun until(condition: () -> Boolean): Boolean {
        // The check runs before each one-second settle and once more after the 40th, so a
        // condition that is already true costs no wait, and the longest wait is about 40 seconds
        // of device time.
        repeat(40) { if (condition()) return true; device.settle(1_000) }
        return condition()
    }
}

/**
 * Form logon fetches the server's version information into the account's "version" store and copies its push
 * provider to the account; the main screen's update banner compares the client versions with the app's versionCode
 * (1): a newer recommended one offers "Later", a newer required one insists.
 */
@RunWith(RobolectricTestRunner::class)
class VersionSyncTest : VersionDevice() {
    @Test
    fun logonStoresTheVersionAndTheBannerFollowsTheClientVersions() {
        logOn("anna.berg", "puck-2026")
        // The fetch runs after the logon, so the store is polled rather than read at once; a
        // timeout is caught by the !! on info below.
        until { stored().second != null }
        val (account, info) = stored()
        assertEquals("fcm", account.pushProvider)
        assertEquals(listOf("v2", 2, 14, 1, 1, 1), listOf(info!!.serverApiLevel, info.serverMajor, info.serverMinor, info.serverPatch,
            info.clientRequired, info.clientRecommended))
        assertEquals(listOf("👍", "❤️", "😂"), info.messageReactions)
        assertTrue(info.messageReplies && info.videoCollaboration && info.maintainPersonalDataFeatureUrl == "/sap/sports/fnd/personalData")
        assertFalse(device.texts().toString(), REQUIRED in device.texts() || RECOMMENDED in device.texts())

        // Recommended 2 is newer than versionCode 1, so the relaunch should show the dismissible
        // banner.
        server.version!!.put("recommended", 2)
        device.launch()
        assertTrue(device.texts().toString(), until { RECOMMENDED in device.texts() && "Later" in device.texts() })
        device.perform("tap Later")
        assertFalse(device.texts().toString(), RECOMMENDED in device.texts())

        // With required also at 2, the banner must insist: the required text, with no Later.
        server.version!!.put("required", 2)
        device.launch()
        assertTrue(device.texts().toString(), until { REQUIRED in device.texts() && "Later" !in device.texts() })
    }
}

/** A server without the version call (404): the store stays empty, the account has no push provider, the app runs. */
@RunWith(RobolectricTestRunner::class)
class VersionMissingTest : VersionDevice() {
    @Test
    fun serverWithoutTheCallLeavesTheStoreEmpty() {
        // This is set before the logon, so the very first version fetch already fails.
        server.version = null
        logOn("anna.berg", "puck-2026")
        // A room message on screen shows that the app reached its main screen despite the failed
        // call, and the store read after it gives a final null rather than a pending one.
        assertTrue(until { "Bring the white jerseys" in device.texts() })
        val (account, info) = stored()
        assertNull(info)
        assertNull(account.pushProvider)
    }
}
