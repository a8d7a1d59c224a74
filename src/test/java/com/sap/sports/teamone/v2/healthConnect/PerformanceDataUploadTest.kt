/*
 * Stores PerformanceData objects through SyncHelper and lets the outbound sync run against the
 * fake server. It then reads the account's uploaded-training list and error log back from
 * persistence. Each case changes the server's state before saving, so the order of the cases
 * matters.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.account.AccountCache
import app.sync3.ErrorLog
import app.sync3.SyncHelper
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Performance data stored for a training goes out with the outbound sync (PerformanceDataTask): the server holds it
 * and the training is marked uploaded; a refused upload (404: no training, 403: not allowed) is reported in the
 * error log and leaves no mark.
 */
@RunWith(RobolectricTestRunner::class)
class PerformanceDataUploadTest : RoomListDevice() {
    @Test
    fun uploadMarksTheTrainingRefusedUploadIsReported() {
        logOn("anna.berg", "puck-2026")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg")!!
        // orEmpty turns a missing list into an empty one, so the comparisons never see null.
        fun uploaded() = (SyncHelper.getOrCreatePersistenceObject(account, UploadedTraining.ENTITY_TYPE) as UploadedTrainingPersistence).value.orEmpty()
        fun errors() = (SyncHelper.getOrCreatePersistenceObject(account, ErrorLog.TYPE) as ErrorLog).load() as List<*>?

        SyncHelper.saveObject(account, PerformanceData("E7", "S1", """{"sessionId":"S1"}"""))
        device.settle(5_000)
        assertEquals("S1", server.performanceData["anna.berg/E7"]!!.single().getString("sessionId"))
        assertEquals(listOf(UploadedTraining("E7")), uploaded())

        SyncHelper.saveObject(account, PerformanceData("E2", "S2", """{"sessionId":"S2"}"""))   // E2 is a match: 404
        device.settle(5_000)
        // Turning the person's flag off on the fake server makes the next upload come back 403.
        server.users["anna.berg"]!!.getJSONObject("person").put("uploadWorkoutAllowed", false)
        SyncHelper.saveObject(account, PerformanceData("E8", "S3", """{"sessionId":"S3"}"""))   // 403
        device.settle(5_000)
        // There is one error entry for each refused upload, E2 and E8.
        assertEquals(2, errors()?.size)
        assertEquals(listOf(UploadedTraining("E7")), uploaded())
        // A refused upload leaves nothing on the server.
        assertEquals(null, server.performanceData["anna.berg/E8"])
    }
}
