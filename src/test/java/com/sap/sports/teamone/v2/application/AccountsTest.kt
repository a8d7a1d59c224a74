/*
 * Holds the account-list steps shared by the account tests, and one test that walks the list. The
 * test adds an account after a failed logon, switches between accounts, opens details, declines
 * and then confirms a deletion, and adds the deleted user again. accountList and deleteAccount
 * open their screens through the drawer and check the resulting activity or toast, so each must
 * start from a screen that has the drawer.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountCache
import com.sap.sports.teamone.R
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The steps of the account tests. */
abstract class AccountsDevice : RoomListDevice() {
    /** The account list, from the drawer's account panel. */
    protected fun accountList() {
        device.perform("drawer")
        device.perform("tap accountPanel")
        // Fails at once if the panel did not open the list, instead of letting later taps land on
        // the wrong screen.
        assertTrue(device.top is AccountListActivity)
    }

    /** Deletes the account of the person from its details, opened by a long press in the account list. */
    protected fun deleteAccount(person: String) {
        accountList()
        device.perform("longpress $person")
        device.perform("tap Delete account")
        device.perform("tap Yes")
        device.settle(10_000)
        // The toast is the only proof here that the deletion went through; the caller checks which
        // screen follows.
        assertEquals("Account disabled", ShadowToast.getTextOfLatestToast())
    }
}

/**
 * The account list from the drawer: a new account (a wrong password first), switching by a tap on a row, the details
 * of an account by a long press, where it is deleted; the same user can be added again.
 */
@RunWith(RobolectricTestRunner::class)
class AccountsTest : AccountsDevice() {
    @Test
    fun listNewAccountSwitchDetailsDeleteAndAddAgain() {
        logOn("anna.berg", "puck-2026")
        accountList()
        // The badge: two unread messages (First Team, Parents) and two unread notifications of the seed.
        assertTrue(device.texts().toString(), device.texts().containsAll(
            listOf("Harbour City Hockey Club", "Anna Berg", server.url, "anna.berg", "4", "New account")))

        device.perform("tap New account")
        val logon = device.top as LogonActivity
        assertTrue(device.texts().toString(), server.url in device.texts() && "(Password)" in device.texts())
        // Logon stays disabled until the form is filled in.
        assertFalse(logon.findViewById<android.view.View>(R.id.logonButton).isEnabled)
        submitLogon("jonas.keller", "wrong-password")
        device.settle(5_000)
        // A failed logon keeps the form with an error dialog, which OK closes before the right
        // password is tried.
        assertTrue(device.texts().toString(), "User name or password is wrong." in device.texts())
        device.perform("tap OK")
        logOn("jonas.keller", "blue-line-7")

        accountList()
        assertTrue(device.texts().toString(), "Anna Berg" in device.texts() && "Jonas Keller" in device.texts())
        device.perform("tap Anna Berg")
        device.settle(10_000)
        assertEquals("anna.berg", (device.top as StartActivity).account.username)
        assertTrue(device.texts().toString(), "Parents" in device.texts())

        accountList()
        device.perform("longpress Jonas Keller")
        assertTrue(device.top is AccountDetailsActivity)
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Jonas Keller", "jonas.keller", server.url)))
        val jonas = AccountCache.instance.findByCredentials(server.url, "jonas.keller")!!
        device.perform("tap Delete account")
        device.perform("tap No")
        assertTrue(device.top is AccountDetailsActivity)
        // Declining leaves the account's state at 0.
        assertEquals(0, jonas.state)
        device.perform("tap Delete account")
        device.perform("tap Yes")
        device.settle(5_000)
        assertEquals("Account disabled", ShadowToast.getTextOfLatestToast())
        assertTrue(device.top is AccountListActivity)
        assertFalse(device.texts().toString(), "Jonas Keller" in device.texts())

        // The deleted account stays in the cache until the next start, but a logon with its user name is a new one.
        device.perform("tap New account")
        logOn("jonas.keller", "blue-line-7")
        // A new logon with the deleted user name creates a new account id instead of reviving the
        // old one, which stays in the cache with state 500.
        assertNotEquals(jonas.accountId, (device.top as StartActivity).account.accountId)
        assertEquals(500, jonas.state)
    }
}
