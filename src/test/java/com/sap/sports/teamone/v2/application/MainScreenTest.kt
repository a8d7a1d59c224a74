/*
 * Starts the app with notifications disabled, logs on through the OAuth browser flow and checks
 * the main screen. It covers the permission banner and the static currentTab index as the bottom
 * navigation switches between Rooms (0), Events (1) and Notifications (2). It also checks the
 * toolbar title of each tab, the drawer's account texts and its terms of use link.
 */
package com.sap.sports.teamone.v2.application

import android.app.NotificationManager
import android.view.View
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen after logon (OAuth: its id token carries the e-mail): the bottom navigation switches the three tabs,
 * the drawer shows the account and opens the terms of use; with notifications off the permission banner shows.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : RoomListDevice() {
    @Test
    fun tabsSwitchAndTheDrawerOpensItsActions() {
        // Notifications are off on this phone: the main screen offers to ask for them.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        startApp()
        device.perform("type serverInput harbour")
        device.perform("tap Verify")
        // The credentials go to the browser step instead of a form, because this server signs on
        // through OAuth.
        device.perform("browser anna.berg puck-2026")
        device.settle(10_000)
        val start = device.top as StartActivity
        // currentTab is static, so it is read from the class rather than from the activity.
        assertEquals(0, StartActivity.currentTab)
        assertEquals(View.VISIBLE, start.findViewById<View>(R.id.permission_banner)!!.visibility)
        // Calendar belongs to the Events tab only, so its absence shows that Rooms is the tab on
        // screen.
        assertTrue(device.texts().toString(), "Calendar" !in device.texts() && "Rooms" in device.texts())

        device.perform("tap action_events")
        assertEquals(1, StartActivity.currentTab)
        assertTrue(device.texts().toString(), "Calendar" in device.texts())
        assertTrue(device.texts().toString(), "Synchronize calendar" in device.texts())   // the calendar sync's onboarding
        device.perform("tap action_notifications")
        assertEquals(2, StartActivity.currentTab)
        // The title is compared as a String because the action bar returns a CharSequence.
        assertEquals("Notifications", start.supportActionBar!!.title.toString())
        assertTrue(device.texts().toString(), "Calendar" !in device.texts())
        device.perform("tap action_rooms")
        assertEquals(0, StartActivity.currentTab)
        assertEquals("Rooms", start.supportActionBar!!.title.toString())

        device.perform("drawer")
        // The e-mail, from the id token, is checked at once; the person's name is checked only
        // after returning from the terms.
        assertTrue(device.texts().toString(), "anna.berg@harbour-hockey.example" in device.texts())
        device.perform("tap Terms of use")
        // The top activity's toString is the failure message, naming the screen that opened
        // instead.
        assertTrue(device.top.toString(), device.top is ConsentViewer)
        // Back on the main screen the header shows the person that the `me` call brought after the logon.
        device.perform("back")
        assertTrue(device.top is StartActivity)
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Anna Berg", "anna.berg@harbour-hockey.example")))
    }
}
