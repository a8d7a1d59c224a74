package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sap.sports.mobile.android.task.AbstractTask$Status;

/**
 * Processes messages from background threads on the thread of the given looper.
 */
public final class TaskHandler extends Handler {

    /** {@inheritDoc} */
    @Override
    public void handleMessage(Message message) {
        // Message code 153 is sent by a background task that has finished running
        if (message.what == 153) {
            // Only BackgroundTask.run() posts code 153 with the task as obj. Other codes and other
            // payloads are ignored.
            Object o = message.obj;
            if (o instanceof BackgroundTask) {
                // Set status and call main thread callbacks
                BackgroundTask task = (BackgroundTask)message.obj;
                // Any status other than FINISHING counts as cancelled. In practice that means
                // CANCELLING, which run() sets when doWork() threw.
                if (task.status == AbstractTask$Status.FINISHING) {
                    task.status = AbstractTask$Status.FINISHED;
                    // Runs on the looper thread, after the worker thread has written its last
                    // status, so callbacks see the final state.
                    task.onResult();
                }
                else {
                    task.status = AbstractTask$Status.CANCELLED;
                    task.onCancelled();
                }
            }
        }
    }

    /**
     * Construct the task handler.
     *
     * @param mainLooper Looper to attach to the handler
     */
    public TaskHandler(Looper mainLooper) {
        // Callbacks run on whichever thread owns this looper. BackgroundTask passes the main
        // looper.
        super(mainLooper);
    }
}
