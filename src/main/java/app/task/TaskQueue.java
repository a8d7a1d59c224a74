package app.task;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Task queue allows the worker to retrieve NetworkTask of largest priority. Internally, the tasks
 * are stored as unsorted linked list, meaning that enqueuing a task is fast but picking the best
 * task from the queue may be a slow operation.
 */
public final class TaskQueue extends AbstractQueue<NetworkTask> {

    /** Underlying linked list */
    public final LinkedList<NetworkTask> items = new LinkedList<>();

    @Override
    public final Iterator<NetworkTask> iterator() {
        return items.iterator();
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final boolean offer(NetworkTask networkTask) {
        // Adding to the front is O(1). Order does not decide which task is picked; priority does.
        items.addFirst(networkTask);
        return true;
    }

    @Override
    public final NetworkTask peek() {
        NetworkTask best = null;
        int pos = 0;

        for (NetworkTask task : items) {
            // Checks every element, which is O(n). The strict greater-than keeps the first maximum
            // found.
            if (best == null || task.priority > best.priority) {
                task.queueIndex = pos;
                best = task;
            }
            pos++;
        }
        return best;
    }

    @Override
    public final NetworkTask poll() {
        NetworkTask task = peek();
        if (task != null) {
            // Removes by the index that peek() just recorded. Callers must not change the list
            // between these two calls.
            items.remove(task.queueIndex);
        }
        return task;
    }
}
