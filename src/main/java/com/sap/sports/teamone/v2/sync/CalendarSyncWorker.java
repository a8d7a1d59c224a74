package com.sap.sports.teamone.v2.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.account.AccountRecord;
import app.calendar.CalendarListFetcher;
import app.task.NetworkTask;
import app.util.Logger;

/**
 * Sync mobile with server: Sync calendars
 */
public class CalendarSyncWorker extends SyncWorker {

    public CalendarSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Enqueue a new CalendarSyncWorker for the given account.
     **/
    public static void logMessage(String accountId) {
        // The worker class token is what enqueueForAccount schedules, so this enqueues a
        // CalendarSyncWorker for accountId despite the method name.
        enqueueForAccount(CalendarSyncWorker.class, accountId);
    }

    @Override
    public final boolean syncAccount(AccountRecord account) {
        // schedule task "fetch calendars"
        String accountId = account.accountId;
        Logger.info(CalendarSyncWorker.class, "Syncing calendars for account " + accountId);
        // Only schedules the fetch; the return below waits on awaitPending, so this must come
        // before that call or the wait finds nothing to wait for.
        new CalendarListFetcher(account, "Calendar", null).schedule((byte) 2);
        // wait until the pending tasks of the account are finished
        NetworkTask.awaitPending(account);
        // Reports success even when the fetch itself failed, because the result of the scheduled
        // task is never checked.
        return true;
    }
}
