package app.task;

import com.sap.sports.mobile.android.network.ex.AccountStateException;

import java.io.IOException;
import java.util.LinkedList;

import app.account.server.Account2;
import app.sync.SyncManagerBase;

/**
 * Base class for tasks that use callbacks to notify about start, success or failure.
 */
public abstract class ListenedTask extends NetworkTask {

    /**
     * Stays null when no listener was given. Every loop below checks for null first.
     */
    public LinkedList<TaskListener> listeners;

    public boolean notified = false;

    /**
     * Construct a basic task.
     *
     * @param account Account that the task belongs to.
     * @param group Group of the task.
     * @param listener Listener to notify.
     */
    public ListenedTask(Account2 account, byte group, TaskListener listener) {
        super(account, group);
        if (listener != null) {
            if (listeners == null) {
                listeners = new LinkedList<>();
            }
            listeners.add(listener);
        }
    }

    @Override
    public final void onPrepare() {
        // Locks the same monitor that schedule() holds while merging. A merge then sees either
        // notified still false, or all current listeners already started.
        synchronized (session.pendingTasks) {
            if (listeners != null) {
                for (TaskListener listener : listeners) {
                    listener.onStart2();
                }
            }
            // Tells mergeInto() that listeners added later must get their onStart() immediately.
            notified = true;
        }
    }

    @Override
    public final void onFailure() {
        super.onFailure();

        // If network I/O error occurred, refresh network test, to check for reachability of backend server
        if ((error instanceof IOException) && SyncManagerBase.monitor.refreshNetworkStatus()) {
            // Marks the session only when refreshNetworkStatus() returns true.
            session.setNetworkFailed(true);
        }

        // Notify account monitor
        if ((error instanceof AccountStateException) && ((AccountStateException)error).escalated) {
            // Calls an overridable hook, so subclasses can suppress escalation.
            escalate();
        }
    }

    @Override
    public final void mergeInto(NetworkTask task) {
        super.mergeInto(task);
        if (listeners != null) {
            // Assumes tasks sharing a key share a class. The key starts with the class simple
            // name, so the cast holds in practice.
            ListenedTask master = (ListenedTask)task;
            if (master.listeners == null) {
                // The list is shared, not copied, because this task is dropped after the merge.
                master.listeners = listeners;
            }
            else {
                master.listeners.addAll(listeners);
            }

            // The task might already be started and notified. If so, the listeners
            // from this task have to be notified too.
            if (master.notified) {
                // Loops only over this task's own listeners. The master's listeners were started
                // already.
                for (TaskListener listener: listeners) {
                    listener.onStart2();
                }
            }
        }
    }

    @Override
    public void onError() {
        if (listeners != null) {
            for (TaskListener listener : listeners) {
                listener.onError(error);
            }
        }
    }

    @Override
    public void onSuccess() {
        if (listeners != null) {
            for (TaskListener listener : listeners) {
                listener.onSuccess(result);
            }
        }
    }

    /**
     * Invokes escalation handling for the session, by delegating the call to the monitor instance.
     * Overwrite in subclasses to suppress invocation for certain errors.
     */
    public void escalate() {
        // Escalation goes to the shared monitor together with the account and the stored error.
        SyncManagerBase.monitor.handleAccountError(session, error);
    }
}
