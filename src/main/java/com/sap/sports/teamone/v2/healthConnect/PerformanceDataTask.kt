/*
 * Uploads one stored PerformanceData to the training's backend endpoint, then records the training
 * in the UploadedTraining list once the sync succeeds. trainingId is read both for the endpoint
 * path and for that record, so it has to be set before the task runs.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.account.server.Account2
import app.account.server.NavigationHolder
import app.sync2.SingleObjectSyncTask
import app.sync3.SyncHelper
import com.sap.sports.mobile.android.sync.OutboundAbortedException

/**
 * Outbound sync of the exercise data of one session of a training: uploads a stored PerformanceData.
 */
class PerformanceDataTask(mode: Byte, account: Account2, cacheName: String, itemKey: String?) :
    SingleObjectSyncTask(mode, account, cacheName, itemKey) {

    @JvmField
    var trainingId: String? = null

    override fun compute(): Any? {
        // Nothing is sent when no object comes from the cache, and the task then ends with null.
        if (loadFromCache()) {
            // 1 = insert, 2 = delete, 3 = update
            updateFlags()
            // Only bit 1 is tested. Flags 1 or 3 go on to the upload, while flags 2 aborts.
            if (flags and 1 == 0) throw OutboundAbortedException("Delete operation for performance data not supported")

            val data = newObject as PerformanceData
            // The stored payload is posted unchanged as the request body.
            NavigationHolder.instance.client.executeWithRetry(
                session, "POST",
                "/sap/sports/pd/api/fitness/v1/performanceData/training/$trainingId", data.payload
            )
        }
        return null
    }

    /** Marks the training uploaded (UploadedTraining) before the success broadcast refreshes the event list. */
    override fun finishSuccess() {
        // Without a trainingId no training is marked, but the success is still finished.
        trainingId?.let { id ->
            val uploaded = SyncHelper.getOrCreatePersistenceObject(session, UploadedTraining.ENTITY_TYPE) as UploadedTrainingPersistence
            // Locking the persistence object makes the read, the duplicate check and the save one
            // step against other code that locks the same object.
            synchronized(uploaded) {
                val list = uploaded.value.orEmpty()
                // UploadedTraining is equal by eventId, so a training already in the list is not
                // added twice. list + builds a new list, which is then saved whole.
                if (UploadedTraining(id) !in list) uploaded.save(list + UploadedTraining(id))
            }
        }
        super.finishSuccess()
    }
}
