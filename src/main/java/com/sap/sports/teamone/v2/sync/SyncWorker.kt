/*
 * Runs a sync for one account as a one-time background job that first shows itself as a foreground
 * task. The companion enqueues one uniquely named job per worker class and account id, and passes
 * the id as input data. doWork reads the id back, looks the account up in AccountCache, polls the
 * shared network monitor, and hands the record to the subclass's syncAccount once the device is
 * online.
 */
package com.sap.sports.teamone.v2.sync

import app.account.AccountCache
import app.account.AccountRecord
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import notification.RoomRemover
import app.sync.SyncManagerBase
import app.util.Logger
import java.util.HashMap

abstract class SyncWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    /**
     * This method is final, so subclasses only supply syncAccount. Any exception thrown in here is
     * swallowed and turns into failure.
     */
    final override fun doWork(): Result {
        try {
            // Service type 1 is the data sync foreground service type, only supported from API 29 on
            val foregroundInfo = if (Build.VERSION.SDK_INT >= 29) {
                ForegroundInfo(1, RoomRemover.createSyncNotification(), 1)
            } else {
                ForegroundInfo(1, RoomRemover.createSyncNotification(), 0)
            }
            setForegroundAsync(foregroundInfo)

            val accountId: String? = inputData.getString("accountId")

            // An unknown id gives null, which skips the wait and ends in failure.
            val accountRecord = AccountCache.instance.findById(accountId) as AccountRecord?
            if (accountRecord != null) {
                // Wait up to ten seconds for the network before syncing
                for (i in 1..10) {
                    // The check comes before the sleep, so a device that is already online syncs
                    // at once. If the network appears at the third check, the log reads loop 3,
                    // about two seconds in.
                    if (SyncManagerBase.monitor.online) {
                        Logger.i(javaClass, "Network has become available in loop $i")
                        return if (syncAccount(accountRecord)) Result.success() else Result.failure()
                    }
                    try {
                        Thread.sleep(1000L)
                    } catch (ignore: InterruptedException) {
                    }
                }
                // Reached after ten checks, about ten seconds in, because the last check is also
                // followed by a sleep.
                Logger.i(javaClass, "Network has not become available during loop: worker aborted")
            }
        } catch (ignore: Exception) {
        }
        return Result.failure()
    }

    abstract fun syncAccount(accountRecord: AccountRecord): Boolean

    companion object {
        @JvmStatic
        fun enqueueForAccount(syncWorkerClass: Class<*>, accountId: String) {
            // A worker class named SyncX with account 42 gives the name SyncX-42, so each pair of
            // class and account gets its own queue slot.
            val uniqueName = syncWorkerClass.simpleName + "-" + accountId
            val inputData = HashMap<String, String>()
            inputData["accountId"] = accountId
            enqueueUniqueWork(syncWorkerClass, uniqueName, accountId, inputData)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun enqueueUniqueWork(syncWorkerClass: Class<*>, uniqueName: String, tag: String, inputData: HashMap<String, String>) {
            Logger.i(SyncWorker::class.java, "enqueueUniqueWork $uniqueName")
            // This throws if appContext has not been set yet.
            val workManager = WorkManager.getInstance(SyncManagerBase.appContext!!)
            val workRequest = OneTimeWorkRequest.Builder(syncWorkerClass as Class<out ListenableWorker>)
                .addTag(tag)
                .setInputData(Data(inputData))
                .build()
            // KEEP drops this request while work with the same name is still pending or running,
            // so repeated calls for one account do not stack up.
            workManager.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, listOf(workRequest))
        }
    }
}
