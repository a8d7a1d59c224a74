package app.task;

import com.sap.sports.mobile.android.network.ex.AccountStateException;

import java.io.IOException;

import app.account.server.Account2;
import app.sync.SyncManagerBase;

/**
 * Base class for background tasks that escalate escalated account errors to the account monitor.
 */
public abstract class EscalatingTask extends NetworkTask {

    /**
     * Construct a basic task.
     *
     * @param account Account that the task belongs to.
     * @param group Group of the task.
     */
    public EscalatingTask(Account2 account, byte group) {
        super(account, group);
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        // If network I/O error occurred, refresh network test, to check for reachability of backend server
        if ((error instanceof IOException) && SyncManagerBase.monitor.refreshNetworkStatus()) {
            session.setNetworkFailed(true);
        }

        // Notify account monitor
        if ((error instanceof AccountStateException) && ((AccountStateException)error).escalated) {
            // Same handling as ListenedTask, except that escalation always happens here.
            SyncManagerBase.monitor.handleAccountError(session, error);
        }
    }
}
