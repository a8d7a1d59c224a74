/*
 * Background network task that reconciles Android accounts of type com.sap.sports.calendar with
 * the app's cached account records. compute runs cleanup, which works only when AccountUtils is
 * enabled and the write side of AccountUtils.lock can be taken without waiting; otherwise the pass
 * is skipped. Accounts whose accountId user data is missing or unknown to AccountCache are
 * removed, and the stored prefCalendarAccounts set is trimmed to the surviving ids. Accounts whose
 * name differs from the record's display label are recreated under the new label, and
 * CalendarSyncWorker.logMessage is called for each surviving account id.
 */
package app.calendar;

import androidx.preference.PreferenceManager;

import android.accounts.Account;
import android.content.SharedPreferences;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.sync.SyncManagerBase;
import app.task.NetworkTask;
import app.util.Logger;

import com.sap.sports.teamone.v2.sync.CalendarSyncWorker;

import app.account.server.Account2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CalendarGarbageCollector extends NetworkTask {
    private void cleanup() {
        // tryLock returns false at once if any reader or writer holds the lock, so a running
        // persist or another collector pass turns this run into a no-op instead of blocking.
        if (AccountUtils.isEnabled() && AccountUtils.lock.writeLock().tryLock()) {
            try {
                Logger.info(AccountUtils.class, "Garbage collection for calendar accounts");
                // Clean up accounts created by the calendar sync:
                // 1. Remove accounts that have no related account record data anymore.
                // 2. Enqueue sync work for the remaining accounts.
                Map<Account, AccountRecord> accounts = new HashMap<>();
                Set<String> ids = new HashSet<>();

                for (Account account : SyncManagerBase.accountManager.getAccountsByType("com.sap.sports.calendar")) {
                    String id = SyncManagerBase.accountManager.getUserData(account, "accountId");
                    // A missing accountId skips the cache lookup and counts as orphaned, so that
                    // account goes down the removal branch.
                    AccountRecord accountRecord = id != null ? (AccountRecord) AccountCache.instance.findById(id) : null;
                    if (accountRecord != null) {
                        accounts.put(account, accountRecord);
                        ids.add(accountRecord.accountId);
                    } else {
                        // Remove the Android account and account data from the preferences
                        AccountUtils.removeAccount(account);
                    }
                }

                // Remove orphaned account ids from preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
                Set<String> preferenceAccounts = prefs.getStringSet("prefCalendarAccounts", null);
                // Null means the key was never written; then the preferences are left untouched.
                if (preferenceAccounts != null) {
                    // The copy is needed because the set returned by getStringSet must not be
                    // changed in place; stored {a,b,c} with surviving ids {a,c} saves {a,c}.
                    preferenceAccounts = new HashSet<>(preferenceAccounts);
                    preferenceAccounts.retainAll(ids);
                    AccountUtils.saveAccountSet(preferenceAccounts);
                }

                for (Map.Entry<Account,AccountRecord> entry : accounts.entrySet()) {
                    Account account = entry.getKey();
                    AccountRecord accountRecord = entry.getValue();
                    String accountId = accountRecord.accountId;

                    // Deal with account name changes
                    if (!account.name.equals(accountRecord.displayLabel)) {
                        Logger.info(AccountUtils.class, "Name change detected for " + accountId);

                        // Remove the account and add it with the new name
                        AccountUtils.removeAccount(account);
                        // Removal comes first so the account is recreated under the new label
                        // rather than existing twice.
                        AccountUtils.renameAccount(accountId, accountRecord.displayLabel);
                    }

                    // Runs for every kept account, whether renamed or not.
                    CalendarSyncWorker.logMessage(accountId);
                }
            } finally {
                // Only reached after tryLock succeeded; the finally releases the write lock even
                // if an account or preference call throws.
                AccountUtils.lock.writeLock().unlock();
            }
        }
    }

    @Override
    public final Object compute() {
        cleanup();
        return null;
    }

    @Override
    public final void onCancelled() {}

    public CalendarGarbageCollector(Account2 session, byte priority) {
        super(session, priority);
    }
}
