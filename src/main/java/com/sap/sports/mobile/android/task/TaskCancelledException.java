/*
 * Checked exception with a fixed cancellation message that keeps the given exception as its cause.
 */
package com.sap.sports.mobile.android.task;

public class TaskCancelledException extends Exception {

    public TaskCancelledException(Exception e) {
        super("Task was cancelled", e);
    }

}
