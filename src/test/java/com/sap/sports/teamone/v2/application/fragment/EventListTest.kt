/*
 * Robolectric tests of the Events tab. EventListDevice adds two steps to RoomListDevice's logon
 * and polling: opening the tab, and choosing the fragment's Filter item directly, so the test
 * works wherever the toolbar places that item. The main test runs its steps in order, each using
 * the sync and screen state the previous one left: onboarding, calendar sync into the platform
 * calendar provider, filtering, events opened in the browser, a new server event with its
 * reminder, an event over several days, and the calendar screens. The deny test checks that
 * refusing the permission leaves the account with no calendar configured.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.provider.CalendarContract
import app.account.AccountCache
import com.sap.sports.teamone.v2.application.StartActivity
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Events tab after form logon: the onboarding switches the calendar sync on, the permission is allowed, the
 * stand-in server's calendars sync into the device's calendar provider and the list shows them by day; a category
 * chip filters, the filter's clear restores all; an event opens its page of the server in the browser; a new event on
 * the server comes with the next sync, with the reminder of the settings; the calendar screen and the badge's dialog.
 */
/** The Events tab's device: form logon, then the tab. */
abstract class EventListDevice : RoomListDevice() {
    protected fun openEvents(user: String, password: String) {
        logOn(user, password)
        device.perform("tap action_events")
    }

    /** Picks the Events tab's Filter item, from the action bar or its overflow menu. */
    protected fun filterItem() {
        // Exactly one EventListFragment must be attached to the StartActivity on top. Its
        // filterMenuItem must already exist, or the !! on the next line fails.
        val fragment = (device.top as StartActivity).supportFragmentManager.fragments.filterIsInstance<EventListFragment>().single()
        // Goes through onMenuItemSelected with the options-panel feature id, the same route a menu
        // tap takes.
        device.top!!.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, fragment.filterMenuItem!!)
        device.settle(1_000)
    }
}

@RunWith(RobolectricTestRunner::class)
class EventListTest : EventListDevice() {
    @Test
    fun onboardingSyncListFilterOpenEvent() {
        openEvents("anna.berg", "puck-2026")
        // The onboarding switch must be on screen before it can be switched on.
        assertTrue(device.texts().toString(), "Synchronize calendar" in device.texts())
        device.perform("switch Synchronize calendar")
        // Answers the calendar permission prompt that switching sync on raises.
        device.perform("allow")
        // Each row with its time, range and place; today's without events says so.
        val rows = listOf("Ice training", "First Team", "6:00 PM – 7:30 PM", "Harbour Ice Arena", "No events today")
        // The sync runs in the background. waitFor does not fail by itself, so the assertion below
        // reports the texts if the rows never arrived.
        waitFor { device.texts().containsAll(rows) }
        assertTrue(device.texts().toString(), device.texts().containsAll(rows))

        filterItem()
        // The label counts the selected chips: after tapping Training it reads "Filters (1)", and
        // after CLEAR it reads "Filters (0)" again.
        device.perform("tap Filters (0)")   // opens the filter: a chip per category and calendar
        device.perform("tap Training")
        device.perform("tap Filters (1)")   // closes it again
        assertFalse(device.texts().toString(), "Ice training" in device.texts())
        device.perform("tap Filters (1)")
        device.perform("tap CLEAR")
        device.perform("tap Filters (0)")
        assertTrue(device.texts().toString(), "Ice training" in device.texts())

        device.perform("tap Ice training")
        // browserPages lists the opened URLs in order; the last entry is the one just opened.
        device.settle(5_000)
        assertTrue(device.browserPages.toString(), device.browserPages.last().endsWith("/sap/sports/webdav/calendar/events/E1"))
        // The create button (the device is online; Anna administers U12 Juniors) opens the team's new-event page.
        device.perform("tap \\uE803")
        device.settle(5_000)
        assertTrue(device.browserPages.toString(), device.browserPages.last().endsWith("/sap/sports/webdav/calendar/teams/T2/events/new"))

        // A new event on the server comes with the next sync, with the reminder of the settings (1 hour before).
        server.postEvent("T2", "TRAINING", "Goalie training", 1, "07:00", "08:00")
        // The account is found by server URL and user name; the test then waits below for the new
        // event to show.
        CalendarSyncWorker.logMessage(AccountCache.instance.findByCredentials(server.url, "anna.berg")!!.accountId)
        waitFor { "Goalie training" in device.texts() }
        assertTrue(device.texts().toString(), "Goalie training" in device.texts())
        // Finds the event's reminders by its title through a subquery on Events. use closes the
        // cursor, and the stored minutes must be 60, the one hour set in the settings.
        val reminder = context.contentResolver.query(CalendarContract.Reminders.CONTENT_URI, arrayOf(CalendarContract.Reminders.MINUTES),
            "event_id IN (SELECT _id FROM Events WHERE title=?)", arrayOf("Goalie training"), null)!!.use { it.moveToFirst(); it.getInt(0) }
        assertEquals(60, reminder)

        // The camp over three days: its last day tells when it ends.
        device.perform("scroll Winter camp (day 3 of 3)")
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Ends 4:00 PM", "Lakeside Lodge")))
        // Calendars opens the calendar screen: the account's switch, the status row pointing to the calendar app.
        device.perform("menu")
        device.perform("tap Calendars")
        // The calendar screen must be on top, with its action and the account's row.
        assertTrue(device.texts().toString(), device.top is com.sap.sports.teamone.v2.application.AccountCalendarActivity &&
            device.texts().containsAll(listOf("Open calendar", "Anna Berg, Harbour City Hockey Club")))
        device.perform("back")
        // Back on the list, the menu's badge opens the dialog that leads to the calendar app.
        device.perform("menu")
        device.perform("tap c Calendar")
        // The badge's dialog offers the action that opens the calendar app.
        assertTrue(device.texts().toString(), "OPEN CALENDAR" in device.texts())
    }
}

/** Denied, the calendar permission leaves the onboarding with the permission text and no calendar account. */
@RunWith(RobolectricTestRunner::class)
class EventListDenyTest : EventListDevice() {
    @Test
    fun deniedPermissionShowsThePermissionText() {
        openEvents("anna.berg", "puck-2026")
        device.perform("switch Synchronize calendar")
        device.perform("deny")
        assertTrue(device.texts().toString(), "Allow access to the calendar to show your events there." in device.texts())
        // The account id is looked up again after the denial; no calendar may be configured for
        // it.
        assertFalse(app.calendar.AccountUtils.isCalendarConfigured(app.account.AccountCache.instance.findByCredentials(server.url, "anna.berg")!!.accountId))
    }
}
