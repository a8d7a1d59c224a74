/*
 * Uses the shared account steps to hide a room by swipe and to turn on calendar sync from the
 * Events tab, then works through the account details screen that a long press in the account list
 * opens. It checks that turning the details' sync switch off and on keeps the sync, and that
 * clearing app data brings back the hidden room while the same account stays current. It also
 * checks that deleting an account moves to another account, or to the logon form when none is
 * left.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountCache
import app.calendar.AccountUtils
import com.sap.sports.teamone.base.logon.LogonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Account details: Clear app data removes the account's local data (a hidden room shows again) and stays logged on;
 * the logo card's chevron opens the server's welcome page; deleting the current account opens the most recent other
 * one, deleting the last one the logon form.
 */
@RunWith(RobolectricTestRunner::class)
class AccountDetailsTest : AccountsDevice() {
    @Test
    fun clearDataBringsBackAHiddenRoomDeleteCurrentAndLast() {
        logOn("anna.berg", "puck-2026")
        device.perform("swipe Parents")
        device.settle(2_000)
        // The swipe hides the room; its return after the data is cleared shows that the hidden
        // state was only local.
        assertFalse(device.texts().toString(), "Parents" in device.texts())
        // The calendar sync, switched on in the Events tab, stays on when the details' switch is turned off and on.
        val accountId = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!.accountId
        device.perform("tap action_events")
        device.perform("switch Synchronize calendar")
        // Answers the permission request that the switch raises; waitFor then polls until the
        // account's sync is on.
        device.perform("allow")
        waitFor { AccountUtils.isCalendarSyncEnabled(accountId) }
        device.perform("tap action_rooms")
        accountList()
        device.perform("longpress Anna Berg")
        device.perform("switch Synchronize calendar")
        device.perform("switch Synchronize calendar")
        device.perform("back")
        assertTrue(AccountUtils.isCalendarSyncEnabled(accountId))
        device.perform("longpress Anna Berg")
        device.perform("tap Clear app data")
        device.perform("tap Yes")
        // Ten seconds let the clear and the reload after it finish before the details screen is
        // used again.
        device.settle(10_000)
        // The logo card's chevron: the server's welcome page, through the sign-in, in the browser.
        device.perform("tap Welcome page")
        device.settle(5_000)
        assertEquals(server.url + "/welcome", device.browserPages.last())
        device.perform("back")
        device.perform("back")
        device.settle(5_000)
        assertEquals("anna.berg", (device.top as StartActivity).account.username)
        assertTrue(device.texts().toString(), "Parents" in device.texts())

        accountList()
        device.perform("tap New account")
        logOn("jonas.keller", "blue-line-7")
        deleteAccount("Jonas Keller")
        // Deleting the current second account switches back to the first one, the most recent
        // other account.
        assertEquals("anna.berg", (device.top as StartActivity).account.username)
        assertNull(AccountCache.instance.findByCredentials(server.url, "jonas.keller"))

        deleteAccount("Anna Berg")
        assertTrue(device.top is LogonActivity)
        // The server field's hint shows that the logon form opened empty, with no account left.
        assertTrue(device.texts().toString(), "(Server)" in device.texts())
    }
}
