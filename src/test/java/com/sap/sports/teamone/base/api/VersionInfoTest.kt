/*
 * Builds VersionInfo from JSON whose sdk entries have a minSdk just below, at or above the running
 * SDK level, and checks which required and recommended pair it picks.
 */
package com.sap.sports.teamone.base.api

import android.os.Build
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client versions for this device: the `sdk` entry with the highest minSdk that the device meets, else the general ones. */
@RunWith(RobolectricTestRunner::class)
class VersionInfoTest {
    private fun versions(sdk: String) = VersionInfo(JSONObject("{clients: {teamOneAndroid: {required: 1, recommended: 2, sdk: $sdk}}}"))
        .let { listOf(it.clientRequired, it.clientRecommended) }

    @Test
    fun sdkEntriesChosenByMinSdk() {
        val now = Build.VERSION.SDK_INT
        // The entry above the device is skipped; of the met ones, now-1 is higher than 26 and wins
        // with 5 and 6.
        assertEquals(listOf(5, 6), versions("[{minSdk: ${now - 1}, required: 5, recommended: 6}, {minSdk: 26, required: 3, recommended: 4}," +
            " {minSdk: ${now + 1}, required: 9, recommended: 9}]"))
        // A minSdk equal to the device's level counts as met.
        assertEquals(listOf(7, 8), versions("[{minSdk: $now, required: 7, recommended: 8}]"))
        assertEquals("no entry for this device", listOf(1, 2), versions("[{minSdk: ${now + 1}, required: 9, recommended: 9}]"))
    }
}
