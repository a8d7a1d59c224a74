/*
 * List persistence for one account's calendar events, cached under the key Calendar. persist
 * applies a ChangeSet to the stored events while holding the read side of AccountUtils.lock, then
 * notifies observers of the account URI if anything was written. loadFromAccount reads the stored
 * data of the matching Android account, and save writes a whole list. persist and save both set
 * lastUpdated, which getLastUpdated returns.
 */
package app.calendar;

import android.accounts.Account;

import app.account.AccountRecord;

import app.persistence.ChangeSet;

import app.account.server.Account2;
import app.persistence.ListPersistence;

import app.sync.SyncManagerBase;
import app.util.Logger;

import java.util.LinkedList;
import java.util.List;

public final class CalendarPersistTask extends ListPersistence {
    @Override
    public final String getCacheKey() {
        return "Calendar";
    }

    @Override
    public final List persist(ChangeSet change) {
        AccountRecord account = (AccountRecord) this.record;
        // Several persists may hold the read lock together, but the garbage collector's write lock
        // excludes them while accounts are removed or renamed.
        AccountUtils.lock.readLock().lock();

        try {
            String accountId = account.accountId;

            Logger.info(AccountUtils.class, "calendar persist started for account " + accountId);
            long start = System.currentTimeMillis();
            boolean changed = false;

            // Store added events
            if (ChangeSet.hasChanges((LinkedList) change.created)) {
                changed = true;
                // Created events are written with false, whereas save writes a full list with
                // true.
                AccountUtils.writeEvents(account, (LinkedList) change.created, false);
            }

            // Apply updated events only together with moved events
            if (ChangeSet.hasChanges((LinkedList) change.updated) && ChangeSet.hasChanges((LinkedList) change.previous)) {
                changed = true;
                // If updated entries exist but previous is empty, the updates are not applied at
                // all.
                AccountUtils.applyChanges(accountId, (LinkedList) change.updated, (LinkedList) change.previous);
            }

            // delete deleted events
            if (ChangeSet.hasChanges((LinkedList) change.deleted)) {
                changed = true;
                AccountUtils.deleteEvents(accountId, (LinkedList) change.deleted);
            }

            if (changed) {
                // Null when the Android account no longer exists; then no change notification is
                // sent.
                Account a = AccountUtils.findAccount(accountId);
                if (a != null) {
                    SyncManagerBase.contentResolver.notifyChange(AccountUtils.getAccountUri(a), null);
                }
            }

            long runtime = System.currentTimeMillis() - start;
            Logger.info(AccountUtils.class, "calendar persist ended for account " + accountId + ", runtime " + runtime + " ms");

        } finally {
            AccountUtils.lock.readLock().unlock();
        }
        // Set after the lock is released, even when the change set held nothing.
        lastUpdated = System.currentTimeMillis();
        // Returns the change set's result list, not the entries that were written.
        return (List) change.result;
    }

    @Override
    public final Object loadFromAccount() {
        AccountRecord a = (AccountRecord) this.record;
        String accountId = a.accountId;
        AccountUtils.lock.readLock().lock();
        try {
            Account account = AccountUtils.findAccount(accountId);
            // Null when no Android account matches the record's id.
            return account != null ? AccountUtils.readAccountData(account) : null;
        } finally {
            AccountUtils.lock.readLock().unlock();
        }
    }

    @Override
    public final Object save(Object data) {
        List list = (List) data;
        AccountUtils.writeEvents((AccountRecord)this.record, list, true);
        // The timestamp moves forward after every full write, as in persist.
        this.lastUpdated = System.currentTimeMillis();
        return list;
    }

    @Override
    public final long getLastUpdated() {
        return this.lastUpdated;
    }

    public CalendarPersistTask(Account2 session) {
        super(session);
    }
}
