package app.task;

/**
 * Listener for task events.
 */
public abstract interface TaskListener {

    /**
     * Called when the task is about to be executed.
     */
    public abstract void onStart2();

    /**
     * Called on UI thread, when the task has finished successfully.
     *
     * @param o Task result (maybe null).
     */
    public abstract void onSuccess(Object o);

    /**
     * Called when the operation failed or has been cancelled.
     *
     * @param e Underlying exception.
     */
    public abstract void onError(Exception e);
}
