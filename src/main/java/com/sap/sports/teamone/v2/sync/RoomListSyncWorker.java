package com.sap.sports.teamone.v2.sync;

import app.task.NetworkTask;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.AccountRecord;

import app.teamone.parsers.SyncLoader;

import app.roomlist.RoomListSyncTask;

import app.util.Logger;

/**
 * Sync client with server: Sync room list and notifications
 */
public class RoomListSyncWorker extends SyncWorker {

    public RoomListSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final boolean syncAccount(AccountRecord account) {
        // schedule task "fetch room list"
        String accountId = account.accountId;
        Logger.info(RoomListSyncWorker.class, "Syncing room list and notifications for account " + accountId);
        // Room list and notifications are both scheduled before the single wait, so one
        // awaitPending covers both tasks.
        new RoomListSyncTask(account, null).schedule((byte) 2);
        // schedule sync task for notifications
        new SyncLoader(account, 2).schedule((byte) 2);
        // wait until the pending tasks of the account are finished
        NetworkTask.awaitPending(account);
        // Returns true once both tasks have been awaited, whatever their results.
        return true;
    }
}
