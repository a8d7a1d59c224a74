package app.task;

import android.os.Process;

/**
 * Executes NetworkTasks from a PriorityExecutor by calling the executor's nextTask()
 * function to retrieve the next task from the queue. A worker gets a new task upon completing
 * the current one, as long as there are suitable tasks in the queue. If it got one, further
 * workers are spawned for all other tasks that can run now.
 */
public final class PriorityWorker extends Thread {
    /** PriorityExecutor that created this worker */
    public final PriorityExecutor executor;
    /** Task currently executed by this worker */
    public NetworkTask task;
    /** Linux thread id of this worker, for changing its priority from other threads */
    public volatile int tid;

    /**
     * Create a new worker.
     *
     * @param executor Executor to pull tasks from
     * @param task First task that the worker should immediately execute
     */
    public PriorityWorker(PriorityExecutor executor, NetworkTask task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        tid = Process.myTid();
        // Run tasks in a loop, until the executor reports no more suitable task
        while (task != null) {

            // Lets mergeInto() and updatePriority() find the thread that runs this task and change
            // its priority.
            task.worker = this;

            // Adjust thread priority to match task priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND - task.getPriority());

            // Execute operations of this thread in a synchronous manner
            task.run();

            // Get a new task off the queue
            synchronized (executor.taskQueue) {
                // A task has finished, resource locks have to be released.
                for (int i : executor.groupMembers[task.group]) {
                    // Releases the resources that nextTask() took for this task's group. This must
                    // happen under the queue lock, before the next pick.
                    executor.groupRunning[i]--;
                }

                // Ask executor for the next task
                task = executor.nextTask();

                // If a task has been found, start further workers for all other tasks that can run now
                if (task != null) {
                    // Releasing the resources may open capacity for several queued tasks. The
                    // extra ones get new threads, and this thread keeps the first.
                    while (true) {
                        NetworkTask next = executor.nextTask();
                        if (next == null) {
                            break;
                        }
                        new PriorityWorker(executor, next).start();
                    }
                }
            }
        }
    }
}
