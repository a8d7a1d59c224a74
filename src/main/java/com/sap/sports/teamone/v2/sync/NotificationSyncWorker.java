package com.sap.sports.teamone.v2.sync;

import app.task.NetworkTask;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.AccountRecord;

import app.teamone.parsers.SyncLoader;

import app.util.Logger;

/**
 * Sync mobile with server: Sync notifications
 */
public class NotificationSyncWorker extends SyncWorker {

    public NotificationSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final boolean syncAccount(AccountRecord account) {
        // schedule sync task for notifications
        String accountId = account.accountId;
        Logger.info(NotificationSyncWorker.class, "Syncing notifications for account " + accountId);
        // Scheduled with the same byte 2 as the other sync workers; awaitPending below blocks
        // until it finishes.
        new SyncLoader(account, 2).schedule((byte) 2);
        // wait until the pending tasks of the account are finished
        NetworkTask.awaitPending(account);
        // Always true once the task has been awaited; the loader's own outcome is not inspected.
        return true;
    }
}
