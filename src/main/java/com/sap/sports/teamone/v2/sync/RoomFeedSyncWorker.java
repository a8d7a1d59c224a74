package com.sap.sports.teamone.v2.sync;

import app.task.NetworkTask;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.AccountRecord;

import app.feed.ui.FeedMessageSync;

import app.util.Logger;

/**
 * Sync client with server: Sync feed messages of a room
 */
public class RoomFeedSyncWorker extends SyncWorker {

    public RoomFeedSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final boolean syncAccount(AccountRecord account) {
        // room id from the worker's input data
        String roomId = getInputData().getString("roomId");
        // Without a room id there is nothing to sync, so the account is reported as not synced and
        // no task is scheduled.
        if (roomId == null) {
            return false;
        }
        String accountId = account.accountId;
        // Both ids go into the log line to tell apart runs for different rooms of one account.
        Logger.info(RoomFeedSyncWorker.class, "Syncing room feed for account/room " + accountId + " / " + roomId);
        // schedule task "fetch feed messages" for room feed
        new FeedMessageSync(account, roomId, true, null).schedule((byte) 2);
        // wait until the pending tasks of the account are finished
        NetworkTask.awaitPending(account);
        // Reached only with a non-null room id, after every pending task of the account has
        // finished.
        return true;
    }
}
