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

/** The device and the stand-in server of the Rooms tab tests, with their steps. */
abstract class RoomListDevice {
    protected val context = ApplicationProvider.getApplicationContext<Application>()
    protected val server = Server(File("stubs/server/seed.json")).start().apply { installOnDevice() }
    protected val device = Device(context).also { if (System.getProperty("device.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out }

    @After
    fun stop() = server.stop()

    protected fun logOn(user: String, password: String) {
        device.launch()
        device.settle(2_000)
        if ("Agree" in device.texts()) device.perform("tap Agree")   // the EULA shows on the first start only
        device.perform("type serverInput " + server.url)
        device.perform("type userNameInput $user")
        device.perform("type passwordInput $password")
        device.perform("tap Log on")
        for (i in 1..6) if (device.top !is StartActivity) device.settle(10_000)   // a busy machine answers late
        assertTrue(device.top is StartActivity)
    }

    /** The rows of the Rooms tab: the room names in the order shown. */
    protected fun rooms(): List<String> = device.texts().filter { it in server.rooms.values.map { r -> r.getString("name") } }

    /** Runs the account's periodic room list sync as WorkManager does when its 50 minutes are up. */
    protected fun periodicSync(user: String) {
        val account = AccountCache.instance.findByCredentials(server.url, user)!!
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("RoomListSyncWorker+" + account.accountId).get().single()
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
        assertEquals(listOf("Parents", "First Team"), rooms())
        assertTrue("Who drives on Saturday?" in device.texts())

        device.perform("swipe Parents")
        device.settle(2_000)
        assertEquals(listOf("First Team"), rooms())
        periodicSync("anna.berg")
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
        server.rooms.values.forEach { it.getJSONArray("members").let { m -> (m.length() - 1 downTo 0).filter { m.getString(it) == "P1003" }.forEach(m::remove) } }
        logOn("mia.lund", "ice-rink-9")
        assertEquals(emptyList<String>(), rooms())
        assertFalse("Carpool list is up" in device.texts())
        assertTrue("Rooms" in device.texts())
    }
}
