/*
 * Builds coroutine dispatchers from executors that a container lookup returns, with one enum
 * constant per key. Each constant overrides b in the same way and differs only in the class that
 * is paired with Executor in its key.
 */
package app.dispatch

import B2.i_2
import j4.d_2
import j4.o_2
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

// Each entry wraps the executor registered for its qualifier as a coroutine dispatcher
enum class DispatcherFactory : d_2 {
    IO {
        // The cast throws if the lookup returns null or an object that is not an Executor.
        override fun b(container: i_2): CoroutineDispatcher =
            (container.e(o_2(i4.a_2::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
    },
    DEFAULT {
        override fun b(container: i_2): CoroutineDispatcher =
            (container.e(o_2(i4.c_2::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
    },
    BLOCKING {
        override fun b(container: i_2): CoroutineDispatcher =
            (container.e(o_2(i4.b_2::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
    },
    LIGHTWEIGHT {
        override fun b(container: i_2): CoroutineDispatcher =
            (container.e(o_2(i4.d_2::class.java, Executor::class.java)) as Executor).asCoroutineDispatcher()
    }
}
