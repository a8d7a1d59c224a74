package app.task;

import android.os.Process;

import com.sap.sports.mobile.android.network.ex.AccountLockedException;
import com.sap.sports.mobile.android.network.ex.AccountStuckException;
import com.sap.sports.mobile.android.network.ex.BackendException;
import com.sap.sports.mobile.android.network.ex.CredentialsIncompleteException;
import com.sap.sports.mobile.android.network.ex.CredentialsInvalidException;
import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.InfoException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.sync.OutboundAbortedException;
import com.sap.sports.mobile.android.task.AbstractTask$Status;
import com.sap.sports.mobile.android.task.TaskCancelledException;
import com.sap.sports.teamone.base.api.ApiVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import app.account.server.Account2;
import app.core.AppBootstrap;
import app.account.AccountRecord;
import app.util.Logger;

/**
 * The priority value holds the task priority in bits 60-63, the resource group in bits 56-59 and
 * the local system time of scheduling in the lower bits.
 */
public abstract class NetworkTask extends BackgroundTask {
    /** Shared executor used to manage running tasks */
    public static PriorityExecutor sharedExecutor;
    /** Error used when the account is locked */
    public static final AccountLockedException accountLockedError = new AccountLockedException();

    /** Account that the task belongs to */
    public final Account2 session;

    /** Key of the task, used to collect duplicates of a keyed task. */
    public String key;

    /**
     * Set by checkCancelled() or compute(). Null means success.
     */
    public Exception error;
    public final byte group;
    /**
     * Bits 60-63 hold the priority, bits 56-59 the group, and the low 56 bits the time in
     * milliseconds. For example, priority 3, group 1 at time t gives 0x31 followed by t's low 56
     * bits. A larger value wins.
     */
    public long priority;
    public Object result;
    /**
     * Only valid straight after a queue scan, and only under the queue lock.
     */
    public int queueIndex;
    public boolean keyed;
    /**
     * Set by PriorityWorker. It stays set after the task ends, so callers also compare worker.task
     * to this task.
     */
    public PriorityWorker worker = null;

    /**
     * Joins strings to a single key value, separated by minus signs.
     *
     * @param a First key element
     * @param suffixes Further key elements
     * @return Result key
     */
    public static String joinKeys(String a, String... suffixes) {
        // For example, ("A", "b", "c") gives "A-b-c". A null part is appended as "null".
        StringBuilder builder = new StringBuilder(a);
        for (String suffix : suffixes) {
            builder.append("-");
            builder.append(suffix);
        }
        return builder.toString();
    }

    /** Removes all queued tasks of the account with the given id, or all queued tasks if the id is null */
    public static void cancelByKey(String key) {
        PriorityExecutor exec = getExecutor();
        List<NetworkTask> removed = new ArrayList<>();
        synchronized (exec.taskQueue) {
            if (key == null) {
                removed.addAll(exec.taskQueue.items);
                exec.taskQueue.clear();
            }
            else {
                Iterator<NetworkTask> it = exec.taskQueue.items.iterator();
                while (it.hasNext()) {
                    // Compares the account id, not the task key. Removed tasks are never run and
                    // no callbacks fire. Their pendingTasks entries are released below.
                    NetworkTask task = it.next();
                    if (Objects.equals(task.session.accountId, key)) {
                        it.remove();
                        removed.add(task);
                    }
                }
            }
        }
        for (NetworkTask task : removed) {
            if (task.keyed) {
                task.release();
            }
        }
    }

    /** Creates a network task. */
    public NetworkTask(Account2 session, byte group) {
        this.group = group;
        this.session = session;
        // Every task starts with the key "ClassName-accountId". It is used for merging only after
        // addKeySuffix() sets keyed.
        key = joinKeys(this.getClass().getSimpleName(), session.accountId);
    }

    /** Runs the task. This is invoked in the worker thread. */
    @Override
    public final void doWork() {
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "Task execution: " + this.toString());
        }
        result = null;
        // Checks the account lock again right before running, because it may have been locked
        // while the task was queued.
        checkCancelled();

        if (error == null) {
            try {
                result = compute();
            }
            catch (Exception e) {
                // Pass the exception to the listeners
                error = e;
            }
        }

        // Both branches release pendingTasks on the worker thread, before the UI callbacks run.
        if (error == null) {
            finishSuccess();
        }
        else {
            finishFailed();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResult() {
        // Notify listeners
        if (error != null) {
            onFailure();
        }
        else {
            if (Logger.isDebug()) {
                Logger.debug(getClass(), "Task success: " + this.toString());
            }
            onSuccess();
        }
    }

    @Override
    public void onCancelled() {
        // Notify listeners
        error = new TaskCancelledException(error);
        onError();
    }

    public abstract Object compute()
        throws AccountStuckException, CredentialsIncompleteException,
            CredentialsInvalidException, HttpException, InfoException, NoBackendSessionException,
            ProcessingException, OutboundAbortedException, ApiVersionException, IOException, JSONException;

    /** Called upon success, at end of the doWork() method. */
    public void finishSuccess() {
        release();
    }

    /** Called upon failure, at end of the doWork() method. */
    public void finishFailed() {
        release();
    }

    /** Called when failed due to an error. Logs the error and notifies listeners. */
    public void onFailure() {
        if (error instanceof InfoException) {
            Logger.info(getClass(), error.getMessage() + ", task aborted: " + this.toString());
        }
        else if (error instanceof BackendException || error instanceof ProcessingException ||
            error instanceof IOException) {
            Logger.warn(getClass(), error.getMessage() + ", task failed: " + this.toString());
        }
        else {
            Logger.error(getClass(), "Task failed: " + this.toString(), error);
        }
        onError();
    }

    /** Called when failed, either due to cancellation or due to error. */
    public void onError() {
    }

    /** Called on success. */
    public void onSuccess() {
    }

    /** Returns the current task priority, taken from the upper four bits of the priority value. */
    public final byte getPriority() {
        // The arithmetic shift is sign-extending. Priorities 8-15 set the sign bit and come back
        // negative, which lowers the computed thread priority.
        return (byte)(priority >> 60);
    }

    /**
     * Appends the given values to the existing key, each with a minus sign in between, and marks the
     * task as keyed.
     *
     * @param values Key suffix
     */
    public final void addKeySuffix(String... values) {
        key = joinKeys(key, values);
        keyed = true;
    }

    /**
     * Merges this task into another one. If this task has the higher priority, the other
     * task priority is raised to this priority.
     */
    public void mergeInto(NetworkTask other) {
        PriorityExecutor exec = getExecutor();
        long bits = priority;
        synchronized (exec.taskQueue) {
            // Raises only. A lower-priority duplicate never lowers the pending task. The whole
            // value is copied, including this task's group and timestamp bits.
            if (other.priority < bits) {
                // Adjust main priority
                other.priority = bits;
                if (other.worker != null && other.worker.task == other) {
                    // Adjust priority of running operation
                    Process.setThreadPriority(other.worker.tid, Process.THREAD_PRIORITY_BACKGROUND - other.getPriority());
                }
            }
        }
    }

    /** Sets the error to the account locked error if the account is locked, clears it otherwise. */
    public void checkCancelled() {
        error = session.isLocked() ? accountLockedError : null;
    }

    /**
     * Removes this task from the pending tasks of the account and wakes up waiting threads when
     * no pending tasks are left.
     */
    public final void release() {
        // The key is removed even when the task was not keyed and never registered.
        synchronized (session.pendingTasks) {
            session.pendingTasks.remove(key);
            if (session.pendingTasks.isEmpty()) {
                session.pendingTasks.notifyAll();
            }
        }
    }

    /** Returns the shared executor, creating it on first use. */
    public static PriorityExecutor getExecutor() {
        // Not synchronized. Concurrent first calls could create two executors.
        if (sharedExecutor == null) {
            sharedExecutor = new PriorityExecutor(AppBootstrap.lockTable, AppBootstrap.lockSizes);
        }
        return sharedExecutor;
    }

    /** Waits until the account has no pending tasks */
    public static void awaitPending(AccountRecord account) {
        synchronized (account.pendingTasks) {
            // Uses a single wait with no loop. It can return early on a spurious wakeup or an
            // interrupt, and an interrupt is swallowed.
            if (!account.pendingTasks.isEmpty()) {
                try {
                    account.pendingTasks.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
    }

    /** {@inheritDoc}. */
    @Override
    public String toString() {
        // Appends " NC" to tasks that are not keyed, whose key is not used for merging.
        return String.format("%1$s # %2$016x%3$s", key, priority, keyed ? "" : " NC");
    }

    /**
     * Launches the operation on a thread of its own, without the shared executor.
     *
     * @param priority Priority of this task, will be restricted to the range 0x0..0xf.
     */
    public final void startWithPriority(byte priority) {
        updatePriority(priority, System.currentTimeMillis());
        // Bypasses the executor, the account lock check and the pendingTasks registry.
        start2();
    }

    /**
     * Schedule and launch the operation. The operation is subject to account locking.
     *
     * @param priority Priority of this task, will be restricted to the range 0x0..0xf.
     */
    public final void schedule(byte priority) {
        updatePriority(priority, System.currentTimeMillis());

        // Does not start the task, if locks are applied
        checkCancelled();

        // The lock check fails the task at once on the calling thread. No onPrepare() or onStart()
        // happens.
        if (error != null) {
            // Issue error message for operation cancellation due to invalid account state
            onFailure();
        }
        else {

            if (keyed) {
                // Register the task at the account. A pending task with the same key collects
                // all later tasks with that key.
                synchronized (session.pendingTasks) {
                    // The check and the insert are atomic under the pendingTasks lock, so exactly
                    // one task per key is registered.
                    NetworkTask oldTask = (NetworkTask) session.pendingTasks.get(key);
                    if (oldTask != null) {
                        // Merge into the pending task and drop this one
                        mergeInto(oldTask);
                        if (Logger.isDebug()) {
                            Logger.debug(getClass(), "Collected task: " + oldTask.toString());
                        }
                        // The dropped task is never started or released. Only the pending task
                        // reports through its listeners.
                        return;
                    }
                    session.pendingTasks.put(key, this);
                }
            }
            try {
                // Get the executor to do the processing
                PriorityExecutor exec = getExecutor();
                // getExecutor() always creates an executor, so this branch is not taken in
                // practice.
                if (exec == null) {
                    throw new ProcessingException("Executor is null");
                }
                else {
                    status = AbstractTask$Status.WAITING;
                    // onPrepare() runs before the task is queued, so onStart() always comes before
                    // any result callback.
                    onPrepare();
                    exec.execute(this);
                }
            }
            catch (ProcessingException e) {
                // Ignore, the task is not run
            }
        }
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "Scheduled task: " + this.toString());
        }
    }

    /**
     * The priority and group are masked to four bits each. For example, priority 0x13 becomes 3.
     * The timestamp makes the task scheduled later rank higher when priority and group are equal.
     */
    public final void updatePriority(byte priority, long now) {
        // Clamp priority
        this.priority = (((long)(priority & 0x0f)) << 60) | (((long)(group & 0x0f)) << 56) |
            (now & 0xffffffffffffffL);
        if (worker != null && worker.task == this) {
            // Adjust priority of running operation
            Process.setThreadPriority(worker.tid, Process.THREAD_PRIORITY_BACKGROUND - getPriority());
        }
    }
}
