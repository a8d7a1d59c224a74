package app.task;

import android.os.Looper;

import com.sap.sports.mobile.android.task.AbstractTask$Status;

import app.util.Logger;

/**
 * Base class for processes that should not run on the UI thread. Any exception thrown by doWork()
 * is logged and leads to the task being cancelled.
 */
public abstract class BackgroundTask implements Runnable {

    /** Central handler to process messages from background threads */
    public static final TaskHandler mainHandler = new TaskHandler(Looper.getMainLooper());

    /**
     * Volatile because it is written on the worker thread and read on the handler thread. The
     * order is CREATED, WAITING, RUNNING, then FINISHING or CANCELLING, then FINISHED or
     * CANCELLED.
     */
    public volatile AbstractTask$Status status = AbstractTask$Status.CREATED;

    /** Called when the task has been cancelled. */
    public void onCancelled() {}

    /** Called immediately before starting the background task. */
    public void onPrepare() {}

    /** Entry point of background operation. Do all background work here. */
    public abstract void doWork();

    /** Called on UI thread, after doWork() has been called. */
    public abstract void onResult();

    /** Starts the task on a thread of its own. */
    public final void start2() {

        // We are now trying to reach "Running" state
        status = AbstractTask$Status.WAITING;

        // Call setup method (has to happen synchronously)
        onPrepare();

        // Go background task
        new Thread(this).start();
    }

    /**
     * Runs on the worker thread. Only exceptions are caught. An Error ends the thread without
     * posting, so neither onResult() nor onCancelled() is called.
     */
    @Override
    public final void run() {
        try {
            // We are now running
            status = AbstractTask$Status.RUNNING;
            doWork();
            status = AbstractTask$Status.FINISHING;
        }
        catch (Exception e) {
            Logger.error(getClass(), "Task died: " + toString(), e);
            // TaskHandler sees a status other than FINISHING and calls onCancelled() instead of
            // onResult().
            status = AbstractTask$Status.CANCELLING;
        }

        // Notify UI thread that we are done
        mainHandler.obtainMessage(153, this).sendToTarget();
    }
}
