/*
 * Runs tasks in one of four modes, fixed by the constructor used. Mode 0 forwards each task
 * straight to the given executor, and if submission throws it cancels the token source or fails
 * the TaskCompletionSource. Modes 1 to 3 run tasks one at a time: execute wraps the task, queues
 * it under the lock and starts it only when no task is active. scheduledNext hands the next queued
 * task to the executor and records it in activeTask.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.ThreadExecutor
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import jobs.JobRunnable
import work.WorkRunnable

class TaskExecutor : Executor {

    /**
     * Holds 0 to 3 and selects which group of fields below is set; the fields of the other groups
     * stay null.
     */
    private val mode: Int

    private var executor: Executor?=null
    var token: CancellationToken?=null
    private var cts: CancellationTokenSource?=null
    private var taskCompletionSource: TaskCompletionSource<*>?=null

    /** Executor on which the tasks queued up in [queue1] are run one after another. */
    private var executor1: Executor?= null

    /** Queue holding all the pending tasks. */
    private var queue1 : ArrayDeque<Runnable>?=null

    private var executor2: ExecutorService?=null
    private var queue2: ArrayDeque<Runnable?>?=null

    /** Task last handed to the executor, or null when the queue was empty. */
    private var activeTask: Runnable?=null

    private var executor3: ThreadExecutor?=null
    private var queue3: ArrayDeque<Runnable>?=null

    /** Lock guarding the queue and [activeTask]. */
    private var lock: Any?=null

    constructor( executor: Executor, token: CancellationToken, cts: CancellationTokenSource,
    taskCompletionSource: TaskCompletionSource<*>) {
        this.mode=0
        this.executor = executor
        this.token = token
        this.cts = cts
        this.taskCompletionSource = taskCompletionSource
    }

    constructor(executor: Executor) {
        this.mode=1
        this.executor1 = executor
        this.queue1 = ArrayDeque<Runnable>()
        this.lock = Object()
    }

    constructor( executor: ExecutorService) {
        this.mode = 2
        this.executor2 = executor
        this.queue2 = ArrayDeque<Runnable?>()
        this.lock = Object()
    }

    constructor(executor: ThreadExecutor) {
        this.mode = 3
        this.lock = Object()
        this.queue3 = ArrayDeque<Runnable>()
        this.executor3 = executor
    }

    /**
     * Polls the next wrapped task under the lock and submits it; an empty queue leaves activeTask
     * null, which lets the next execute call start its task at once.
     */
    fun scheduledNext() {
        when(mode) {
            1 ->
                synchronized(lock!!) {
                    activeTask = queue1!!.poll()
                    if (activeTask != null) {
                        executor1!!.execute(activeTask)
                    }
                }
            2 -> synchronized(lock!!) {
                // Mode 2 polls under the lock, as the other modes do.
                activeTask=    queue2!!.poll()
                if (activeTask != null) {
                    executor2!!.execute(activeTask)
                }
            }

            else ->
                synchronized(lock!!) {
                    activeTask = queue3!!.poll() as Runnable?
                    if (activeTask != null) {
                        executor3!!.execute(activeTask)
                    }
                }
        }
    }

    /**
     * For example, in mode 1 execute(a) on an idle executor queues a and runs it at once;
     * execute(b) while a is active only queues b, which then waits until scheduledNext is called
     * again.
     */
    override fun execute(r: Runnable?) {
        when(mode) {
            0 ->
                try {
                    executor!!.execute(r)
                } catch (e: RuntimeException) {
                    // Cancel the source when cancellation was requested, otherwise fail the task;
                    // the exception is rethrown either way.
                    if (token!!.isCancellationRequested()) {
                        cts!!.cancel()
                    } else {
                        taskCompletionSource!!.setException(e)
                    }
                    throw e
                }
            // The JVM monitor is reentrant, so calling scheduledNext while this thread already
            // holds the lock does not block.
            1 -> synchronized(lock!!) {
                // Each wrapper is given this executor along with the task.
                queue1!!.offer(JobRunnable(20, r, this))
                if (activeTask == null) {
                    scheduledNext()
                }
            }
            2 -> synchronized(lock!!) {
                queue2!!.add(WorkRunnable(8, this, r))
                if (activeTask == null) {
                    scheduledNext()
                }
            }

            else -> synchronized(lock!!) {
                queue3!!.add(JobRunnable(24, this, r))
                if (activeTask == null) {
                    scheduledNext()
                }
            }
        }
    }
}
