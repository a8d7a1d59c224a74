package com.sap.sports.teamone.v2.sync;

import app.task.NetworkTask;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.AccountRecord;

import app.consent.NotificationConfigSyncTask;

import app.util.Logger;

/**
 * Sync mobile with server: Sync notification config
 */
public class NotificationConfigSyncWorker extends SyncWorker {

    public NotificationConfigSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final boolean syncAccount(AccountRecord account) {
        // schedule sync task for the notification config
        String accountId = account.accountId;
        Logger.info(NotificationConfigSyncWorker.class, "Syncing notification config for account " + accountId);
        // Must be scheduled before awaitPending so the wait covers it.
        new NotificationConfigSyncTask(account).schedule((byte) 2);
        // wait until the pending tasks of the account are finished
        NetworkTask.awaitPending(account);
        // Returns true regardless of the task's outcome; failures are not propagated to the
        // caller.
        return true;
    }
}
