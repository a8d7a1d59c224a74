/*
 * WorkManager's worker thread on the device (stubs/device): work runs on a thread of its own, off the thread that
 * enqueued it, as on a phone, where an enqueuing caller that holds a lock is never the one that runs the work.
 * `settle` waits while work runs.
 */
package device

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object BackgroundWork : Executor {
    private val running = AtomicInteger()
    /**
     * No job waits for a thread here, unlike WorkManager's fixed-size default pool.
     */
    private val threads = Executors.newCachedThreadPool { r -> Thread(r, "work").apply { isDaemon = true } }

    /** True while a worker is queued or running. */
    val busy: Boolean get() = running.get() > 0

    override fun execute(command: Runnable) {
        running.incrementAndGet()
        threads.execute { try { command.run() } finally { running.decrementAndGet() } }
    }
}
