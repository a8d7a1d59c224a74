/*
 * Sync adapter called by Android for calendar accounts; it moves no data itself. It maps the
 * Android account to a cached app account through its accountId user data, then calls
 * CalendarSyncWorker.logMessage with that id. Calls with no account, or with extras carrying a
 * feed string, return without work. Accounts missing from AccountCache or with state 500 or above
 * are logged as errors and skipped.
 */
package app.calendar;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.account.server.Account2;
import app.sync.SyncManagerBase;
import app.util.Logger;

import com.sap.sports.teamone.v2.sync.CalendarSyncWorker;

public final class CalendarSyncAdapter extends AbstractThreadedSyncAdapter {
    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        if (account == null) {
            return;
        }
        // Requests naming a feed are ignored; only requests without that extra go on.
        if (extras != null && extras.getString("feed") != null) {
            return;
        }

        String accountId = SyncManagerBase.accountManager.getUserData(account, "accountId");
        Account2 found = null;
        AccountCache cache = AccountCache.instance;
        // The lookup and the state check run under the cache's monitor, so both see the same state
        // for code that synchronizes on this instance.
        synchronized (cache) {
            Account2 candidate = cache.findById(accountId);
            // Only accounts with a status below 500 are synchronized
            if (candidate != null && candidate.state < 500) {
                found = candidate;
            }
        }
        // The cast assumes the cache holds AccountRecord objects; a null result stays null and is
        // handled below.
        AccountRecord accountRecord = (AccountRecord) found;
        if (accountRecord == null) {
            Logger.error(CalendarSyncAdapter.class, "Internal account not found for calendar " + account.name);
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug(CalendarSyncAdapter.class, "Enqueuing work for account " + accountRecord.accountId);
        }

        CalendarSyncWorker.logMessage(accountRecord.accountId);
    }

    public CalendarSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }
}
