/*
 * RoomListDevice is the base of the tests that run the app. Each instance starts a server from the
 * seed file and installs it on the device, and the @After stop shuts it down, so every test begins
 * from fresh server data. Its steps start the app, log on through the form, poll for a condition,
 * capture what other apps print, and force the periodic room list sync through WorkManager's test
 * driver. RoomListTest checks the order of rooms, sync and swipe-hiding; RoomListEmptyTest checks
 * a user who is in no room.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.account.AccountCache
import com.sap.sports.teamone.v2.application.StartActivity
import device.Device
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Server

/** The device and the stand-in server of the tests that run the app (the Rooms tab's first), with their steps. */
abstract class RoomListDevice {
    protected val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The seed path is relative to the working directory of the test run.
     */
    protected val server = Server(File("stubs/server/seed.json")).start().apply { installOnDevice() }
    /**
     * Setting the device.log system property sends Robolectric's log output to the console.
     */
    protected val device = Device(context).also { if (System.getProperty("device.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out }

    @After
    fun stop() = server.stop()

    /** Starts the app as the launcher does; the EULA shows on the first start only. */
    protected fun startApp() {
        device.launch()
        device.settle(2_000)
        // The EULA's Agree is tapped only when it shows, so later starts go on without it.
        if ("Agree" in device.texts()) device.perform("tap Agree")
    }

    /** Fills the logon form on screen (the app is started first when nothing is) and taps Log on. */
    protected fun submitLogon(user: String, password: String) {
        // A null top means that no activity is running yet.
        if (device.top == null) startApp()
        device.perform("type serverInput " + server.url)
        device.perform("type userNameInput $user")
        device.perform("type passwordInput $password")
        device.perform("tap Log on")
    }

    /** Form logon, until the user's main screen shows. */
    protected fun logOn(user: String, password: String) {
        submitLogon(user, password)
        // Settles up to 6 × 10 s of device time and stops once the StartActivity on top has this
        // user's account; after that, the assertion reports the user name actually found.
        for (i in 1..6) { device.settle(10_000); if ((device.top as? StartActivity)?.account?.username == user) break }   // a busy machine answers late
        assertEquals(user, (device.top as? StartActivity)?.account?.username)
    }

    /** Lets the device run until the condition holds (a busy machine answers late), or a minute has passed. */
    protected fun waitFor(condition: () -> Boolean) {
        // Up to 30 × 2 s, one minute of device time. It returns quietly when time runs out, so
        // callers must assert afterwards.
        for (i in 1..30) if (!condition()) device.settle(2_000)
    }

    /** What the device's other apps print while the action runs (the mail app its recipients, the dialer its number). */
    protected fun printed(action: String): String {
        val out = java.io.ByteArrayOutputStream()
        val old = System.out
        // Autoflush puts every print into the buffer at once. finally restores the real stdout
        // even when perform throws.
        System.setOut(java.io.PrintStream(out, true))
        try { device.perform(action) } finally { System.setOut(old) }
        return out.toString()
    }

    /** The rows of the Rooms tab: the room names in the order shown. */
    protected fun rooms(): List<String> = device.texts().filter { it in server.rooms.values.map { r -> r.getString("name") } }

    /** Runs the account's periodic room list sync as WorkManager does when its 50 minutes are up. */
    protected fun periodicSync(user: String) {
        val account = AccountCache.instance.findByCredentials(server.url, user)!!
        // The work is unique per account id; single() fails when none or several exist.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("RoomListSyncWorker+" + account.accountId).get().single()
        // Marking the constraints and the period delay as met makes the test driver run the work
        // now; the settle below lets it finish.
        WorkManagerTestInitHelper.getTestDriver(context)!!.apply { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
        device.settle(5_000)
    }
}

/**
 * The Rooms tab after form logon: the user's rooms from the stand-in server, newest message first; the periodic
 * RoomListSyncWorker brings a new message in; a swiped room stays hidden until a newer message arrives.
 */
@RunWith(RobolectricTestRunner::class)
class RoomListTest : RoomListDevice() {
    @Test
    fun roomsInOrderNewMessageSyncsSwipeHidesUntilNewerMessage() {
        logOn("anna.berg", "puck-2026")
        // Coaches has no message yet and is not listed; First Team has the newest message.
        assertEquals(listOf("First Team", "Parents"), rooms())
        assertTrue("Bring the white jerseys" in device.texts())

        server.postMessage("R2", "mia.lund", "Who drives on Saturday?")
        periodicSync("anna.berg")
        // The new message moves Parents to the top.
        assertEquals(listOf("Parents", "First Team"), rooms())
        assertTrue("Who drives on Saturday?" in device.texts())

        device.perform("swipe Parents")
        device.settle(2_000)
        assertEquals(listOf("First Team"), rooms())
        periodicSync("anna.berg")
        // A sync with no newer message keeps the swiped room hidden.
        assertEquals("no new message: the room stays hidden", listOf("First Team"), rooms())

        server.postMessage("R2", "mia.lund", "I can take four")
        periodicSync("anna.berg")
        assertEquals(listOf("Parents", "First Team"), rooms())
        assertTrue("I can take four" in device.texts())
    }
}

/** An account that is member of no room: the Rooms tab shows an empty list (a JVM of its own: a second logon). */
@RunWith(RobolectricTestRunner::class)
class RoomListEmptyTest : RoomListDevice() {
    @Test
    fun accountWithoutRoomsShowsAnEmptyList() {
        // Removes P1003 from every room's members. The matching indices are collected first and
        // removed from the highest down, so each removal leaves the smaller indices in place; for
        // [P1, P1003, P2, P1003], index 3 goes and then index 1.
        server.rooms.values.forEach { it.getJSONArray("members").let { m -> (m.length() - 1 downTo 0).filter { m.getString(it) == "P1003" }.forEach(m::remove) } }
        logOn("mia.lund", "ice-rink-9")
        assertEquals(emptyList<String>(), rooms())
        assertFalse("Carpool list is up" in device.texts())
        // The tab itself still shows with its title.
        assertTrue("Rooms" in device.texts())
    }
}
