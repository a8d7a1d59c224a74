/*
 * Runs one account's background work on its own thread. Only kind 1 has work: when the monitor
 * reports online, it passes every key in the account's store to SyncHelper.processEntries.
 */
package app.worker;

import app.account.AccountRecord;
import app.sync.SyncManagerBase;
import app.sync3.SyncHelper;
import app.util.Logger;

import java.util.Iterator;

/**
 * Background thread for one account, started on logon. Kind 1 pushes the outbound entries the
 * account stored before the logon, as the connect transition does for all accounts (resyncAll).
 */
public final class AccountWorker extends Thread {
    public final AccountRecord account;
    public final int kind;

    public AccountWorker(AccountRecord account, int kind) {
        this.account = account;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // When offline, the thread ends at once and the entries stay in the store.
                if (!SyncManagerBase.monitor.online) return;
                Logger.info(AccountWorker.class, "Triggering outbound processing for account " + account.accountId);
                // Holding the store's lock keeps other code that locks the same store from
                // changing it while its keys are walked.
                synchronized (account.store) {
                    Iterator ids = account.store.keys().iterator();
                    while (ids.hasNext()) SyncHelper.processEntries((byte) 3, account, (String) ids.next());
                }
                break;
        }
    }
}
