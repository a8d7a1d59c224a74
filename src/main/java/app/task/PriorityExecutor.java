package app.task;

import java.util.concurrent.Executor;

/**
 * Executes NetworkTasks ordered by their priority. There can be multiple resource groups, limiting the
 * number of concurrent tasks using the same shared resources.
 */
public final class PriorityExecutor implements Executor {

    /** Maximum number of running tasks per resource */
    public final int[] groupLimits;

    /** Number of tasks currently running per resource */
    public final int[] groupRunning;

    /** First dimension maps operation group to resources, second dimension lists resources by index */
    public final int[][] groupMembers;

    /** Number of operation groups */
    public final int groupCount;

    /** Queued tasks, the one with the highest priority is picked first */
    public final TaskQueue taskQueue = new TaskQueue();

    /**
     * Maintains a priority queue for NetworkTasks and executes each on a worker thread, limited by
     * the resources that the tasks occupy.
     *
     * @param groupMembers First dimension maps operation group to resources, second dimension lists
     *                     resources by array index. Tasks will not be executed, if necessary
     *                     resources are occupied by other running operations up to their limit.
     * @param groupLimits Maximum number of parallel task execution per each resource.
     */
    public PriorityExecutor(int[][] groupMembers, int[] groupLimits) {
        // Each operation group lines up with one limit entry by index. Entries in groupMembers are
        // resource indexes into groupLimits.
        if (groupMembers == null || groupLimits == null ||
            (groupMembers.length == 0) ||
            (groupMembers.length != groupLimits.length))
        {
            throw new RuntimeException("PriorityExecutor parameter error");
        }

        this.groupMembers = groupMembers;
        this.groupLimits = groupLimits;

        groupCount = groupMembers.length;
        groupRunning = new int[groupCount];
    }

    /**
     * Picks the queued task with the highest priority whose resources are all below their limits,
     * removes it from the queue and occupies its resources.
     *
     * @return Next task to run, or null if there is none
     */
    public final NetworkTask nextTask() {
        // Determines the mask of groups that are usable
        int mask = 0;

        // The mask is an int and task groups come from four bits, so up to 16 groups fit.
        for (byte j = 0; j < groupCount; j++) {
            // Test if no resource of the group has reached its limit
            boolean open = true;

            for (int k : groupMembers[j]) {
                // A group is blocked if any one of its resources is at its limit.
                if (groupRunning[k] >= groupLimits[k]) {
                    open = false;
                    break;
                }
            }
            if (open) {
                mask |= 1 << j;
            }
        }

        // Find and return first suitable task, if any
        NetworkTask best = null;
        int pos = 0;

        for (NetworkTask task : taskQueue) {
            if (((1 << task.group) & mask) != 0) {
                // A strict greater-than keeps the earlier-found task on ties. Because of the
                // timestamp bits, ties need the same priority, group and millisecond.
                if (best == null || task.priority > best.priority) {
                    // Only the position of the current best is kept. It is removed by index below,
                    // under the same lock.
                    task.queueIndex = pos;
                    best = task;
                }
            }
            pos++;
        }

        if (best != null) {
            taskQueue.items.remove(best.queueIndex);
            for (int j : groupMembers[best.group]) {
                // Takes the resources before the lock is released. The worker gives them back when
                // the task is done.
                groupRunning[j]++;
            }
        }
        return best;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Anything that is not a NetworkTask is silently ignored.
        if (runnable instanceof NetworkTask) {
            synchronized (taskQueue) {
                taskQueue.offer((NetworkTask)runnable);
                do {
                    NetworkTask task = nextTask();
                    if (task == null) {
                        return;
                    }
                    else {
                        // Starts one thread per task that can run now. Workers keep pulling tasks,
                        // so new threads only cover spare capacity.
                        new PriorityWorker(this, task).start();
                    }
                } while (true);
            }
        }
    }
}
