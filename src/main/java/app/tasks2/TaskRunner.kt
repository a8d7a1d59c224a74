/*
 * Chooses its work by kind. Branches 0 through 18 each cast payload and owner to the types that
 * kind needs, and any other value, including the 19 set by the SwipeDismissBehavior constructor,
 * runs the final branch. A mismatch between kind and argument types throws ClassCastException at
 * the first cast. Kind 5 and the final branch post this same runnable back to be run again, and
 * kind 6 rewrites payload between tasks before handing itself to its dispatcher. Kind 9 is the
 * only caller of the private helper, and toString differs from the default only for kind 0.
 */
package app.tasks2

import B4.t_2
import L2.L_2
import L2.g0_2
import L2.u_2
import L2.x_2
import android.app.Application
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.view.U_2
import androidx.health.platform.client.impl.ipc.ApiVersionException
import androidx.loader.content.ModernAsyncTask
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountCache
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.mlkit_common.zzma
import com.google.android.gms.internal.mlkit_vision_face.zzkr
import com.google.android.gms.internal.mlkit_vision_face.zzkt
import com.google.android.gms.internal.mlkit_vision_face.zzku
import com.google.android.gms.internal.mlkit_vision_face.zzoc
import com.google.android.gms.internal.mlkit_vision_face.zzof
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.mlkit.common.MlKitException
import java.lang.ref.ReferenceQueue
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Q_2
import kotlinx.coroutines.w_2
import kotlinx.coroutines.z_2
import kotlin.coroutines.EmptyCoroutineContext

/**
 * payload is a var because kind 6 replaces it with each next task it fetches.
 */
class TaskRunner(val kind: Int, var payload: Any?, val owner: Any?) : Runnable {

    /**
     * Always kind 19, with view as payload and behavior as owner; the Boolean only tells this
     * constructor apart from the others.
     */
    constructor(behavior: SwipeDismissBehavior<*>?, view: View?, any: Boolean) : this(
        19, view, behavior
    )

    /**
     * Kind 5 with vh as payload and helper as owner; skipReset is not stored.
     */
    constructor(helper: x_2?, vh: u_2?, skipReset: Int) : this(5, vh, helper)

    /**
     * Same three fields as the primary constructor, taken in a different argument order.
     */
    constructor(target: Any?, kind: Int, payload: Any?, any: Boolean) : this(
        kind, payload, target
    )

    /**
     * Looks up the work spec by id while holding processor.k. Only a found spec whose c() is true
     * is registered, under scheduler.c, in both scheduler.u and scheduler.v with the same s5.i_2.w
     * key, the latter with the job returned by k_2.a.
     */
    private fun enqueueIfReady() {
        val scheduler = owner as c3.a_2
        val processor: androidx.work.impl.e_2 = scheduler.a.f
        val workSpecId = payload as String
        val workSpec: d3.o_2? = synchronized(processor.k) {
            val wrapper: androidx.work.impl.x_2? = processor.c(workSpecId)
            if (wrapper != null) wrapper.a else null
        }
        if (workSpec != null && workSpec.c()) {
            synchronized(scheduler.c) {
                scheduler.u.put(s5.i_2.w(workSpec), workSpec)
                val job: z_2 = androidx.work.impl.constraints.k_2.a(
                    scheduler.w, workSpec, (scheduler.b as e3.c_2).b, scheduler
                )
                scheduler.v.put(s5.i_2.w(workSpec), job)
            }
            return
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val future = payload as e4.q_2
                val callback = owner as y1.l_2
                // If the future's stored value is an a_2, its a field goes straight to callback.h
                // and nothing is sent to the handler.
                if (future is f4.a_2) {
                    var failure: Throwable? = null
                    val trusted = future as e4.m_2
                    if (trusted is e4.f_2) {
                        val value = trusted.a
                        if (value is com.google.common.util.concurrent.a_2) {
                            failure = value.a
                        }
                    }
                    if (failure != null) {
                        callback.h(failure)
                        return
                    }
                }
                // An ExecutionException is unwrapped to its cause before it goes to callback.h,
                // any other Throwable goes there as is, and in both cases no message is sent.
                val done: Any?
                try {
                    com.google.common.base.m_2.m(
                        future.isDone, "Future was expected to be done: %s", future
                    )
                    done = d3.f_2.l(future)
                } catch (e: ExecutionException) {
                    callback.h(e.cause)
                    return
                } catch (t: Throwable) {
                    callback.h(t)
                    return
                }
                val version = done as Int
                val resultFuture = callback.b as e4.r_2
                val client = callback.d as f1.b_2
                val minVersion = callback.a
                // The completed value is checked against callback.a. For example, 3 against a
                // minimum of 5 sends an i1.a_2 message and fails resultFuture with
                // ApiVersionException(3, 5), while 5 or more sends an i1.b_2 request carrying
                // resultFuture instead; both use message what 3 on the same handler.
                if (version < minVersion) {
                    val connection = client.b
                    val message = i1.a_2(client.a)
                    val handler: Handler = connection.b
                    handler.sendMessage(handler.obtainMessage(3, message))
                    resultFuture.l(
                        ApiVersionException(
                            version, minVersion
                        )
                    )
                } else {
                    val connection = client.b
                    val request = i1.b_2(
                        client, client.a, callback.c as i1.c_2,
                        resultFuture
                    )
                    val handler: Handler = connection.b
                    handler.sendMessage(handler.obtainMessage(3, request))
                }
            }

            1 -> {
                val referenceQueue = payload as ReferenceQueue<Any>
                // Keeps blocking on the queue while the owner set is not empty. A reference is
                // cleared and its b run only if removing it from reference.a succeeds, so one that
                // is already gone is skipped, and an interrupt just sends the loop back to recheck
                // the set.
                while (!(owner as Set<*>).isEmpty()) {
                    try {
                        val reference = referenceQueue.remove() as I4.l_2
                        if (!reference.a.remove(reference)) {
                            continue
                        }
                        reference.clear()
                        (reference.b as Runnable).run()
                    } catch (unused: InterruptedException) {
                    }
                }
            }

            // An MlKitException from the callable is passed on unchanged, and any other Exception
            // is wrapped in an MlKitException with code 13 before the source fails.
            2 -> {
                val callable = payload as Callable<Any>
                val taskCompletionSource = owner as TaskCompletionSource<Any?>
                val result: Any?
                try {
                    result = callable.call()
                } catch (e2: MlKitException) {
                    taskCompletionSource.setException(e2)
                    return
                } catch (e3: Exception) {
                    taskCompletionSource.setException(
                        MlKitException(
                            "Internal error has occurred when executing ML Kit tasks", 13, e3
                        )
                    )
                    return
                }
                taskCompletionSource.setResult(result)
            }

            3 -> {
                val faceDetectorImpl = payload as N4.h
                val taskCompletionSource = owner as TaskCompletionSource<Any?>
                // checkState fails if the counter drops below zero. Only the call that brings it
                // to exactly zero runs the close step under the payload's monitor, sets the static
                // flag j, logs a close event typed by h and then clears c; every call completes
                // the source with null.
                val decrementAndGet = (faceDetectorImpl.b as AtomicInteger).decrementAndGet()
                Preconditions.checkState(decrementAndGet >= 0)
                if (decrementAndGet == 0) {
                    synchronized(faceDetectorImpl) {
                        faceDetectorImpl.g.zzb()
                        N4.h.j.set(true)
                        val logger: zzoc = faceDetectorImpl.e
                        val event = zzku()
                        event.zze(if (faceDetectorImpl.h) zzkr.TYPE_THICK else zzkr.TYPE_THIN)
                        logger.zzd(zzof.zzf(event), zzkt.ON_DEVICE_FACE_CLOSE)
                    }
                    (faceDetectorImpl.c as AtomicBoolean).set(false)
                }
                zzma.zza()
                taskCompletionSource.setResult(null)
            }

            4 -> {
                val callback = owner as Runnable
                val runState = payload as t_2
                // Claims runState.d for the current thread, and checkState fails if another thread
                // holds it. The slot is cleared and g() called whether or not the callback throws;
                // if that cleanup also throws, its error is added to the original as suppressed
                // through reflection, and the original is rethrown.
                Preconditions.checkState(
                    (runState.d as AtomicReference<Thread?>).getAndSet(Thread.currentThread()) == null
                )
                try {
                    callback.run()
                } catch (th: Throwable) {
                    try {
                        (runState.d as AtomicReference<Thread?>).set(null)
                        runState.g()
                    } catch (th2: Throwable) {
                        try {
                            Throwable::class.java.getDeclaredMethod(
                                "addSuppressed", Throwable::class.java
                            ).invoke(th, th2)
                        } catch (ignored: Exception) {
                        }
                    }
                    throw th
                }
                (runState.d as AtomicReference<Thread?>).set(null)
                runState.g()
            }

            5 -> {
                val helper = owner as x_2
                val recyclerView: RecyclerView? = helper.r
                // Does nothing unless helper.r is set with H true, the animation's k is false and
                // the holder's p() is not -1.
                if (recyclerView != null && recyclerView.H) {
                    val animation = payload as u_2
                    if (!animation.k) {
                        val viewHolder: g0_2 = animation.e
                        if (viewHolder.p() != -1) {
                            val itemAnimator: L_2? = helper.r.getItemAnimator()
                            // If the item animator's f() is true, or some entry in helper.p still
                            // has l false, this runnable posts itself back to the RecyclerView and
                            // checks again later.
                            if (itemAnimator == null || !itemAnimator.f()) {
                                val pending = helper.p
                                val size = pending.size
                                var index = 0
                                // Only hand the view holder over once every pending animation has ended
                                while (true) {
                                    if (index >= size) {
                                        helper.m.d(viewHolder)
                                        return
                                    }
                                    if (!(pending[index] as u_2).l) {
                                        break
                                    }
                                    index++
                                }
                            }
                            helper.r.post(this)
                        }
                    }
                }
            }

            6 -> {
                // Runs the payload, then each task x() returns, storing each one in payload. A
                // task that throws goes to w_2.n and does not stop the batch, and a null from x()
                // ends run without reposting. For example, with the payload plus 19 queued tasks,
                // 16 run here and the runner is handed on with the 17th already in payload.
                var worked = 0
                var coroutineDispatcher: U5.h
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (th3: Throwable) {
                        w_2.n(th3, EmptyCoroutineContext)
                    }
                    coroutineDispatcher = owner as U5.h
                    val next = coroutineDispatcher.x() ?: return
                    payload = next
                } while (++worked < 16)
                // Yield to the underlying dispatcher after a batch of tasks
                coroutineDispatcher.c.u(coroutineDispatcher, this)
            }

            7 -> {
                val logger = androidx.work.s_2.e()
                val tag = Y2.a_2.e
                val workSpec = payload as d3.o_2
                logger.a(tag, "Scheduling work " + workSpec.a)
                (owner as Y2.a_2).a.d(workSpec)
            }

            // payload.a() runs under payload.r even when the owner's run throws, and that
            // exception still propagates once the finally block is done.
            8 -> {
                try {
                    (owner as Runnable).run()
                } finally {
                    synchronized((payload as I4.o_2).r) {
                        (payload as I4.o_2).a()
                    }
                }
            }

            9 -> {
                enqueueIfReady()
            }

            // Kinds 10 and 11 both call B with the roles swapped: here the owner is the receiver
            // and the payload the argument, and in 11 it is the other way round.
            10 -> {
                (owner as kotlinx.coroutines.g_2<*>).B(payload as Q_2)
            }

            11 -> {
                (payload as kotlinx.coroutines.g_2<*>).B(owner as kotlinx.coroutines.android.d_2)
            }

            // A future whose a is an a_2 counts as cancelled and goes to continuation.f(null);
            // otherwise the continuation resumes with the value from d3.f_2.l, or with the cause
            // of an ExecutionException as a failure.
            12 -> {
                val future: e4.m_2 = payload as e4.r_2
                val cancelled = future.a is e4.a_2
                val continuation = owner as kotlinx.coroutines.g_2<Any?>

                if (cancelled) {
                    continuation.f(null)
                } else {
                    try {
                        continuation.resumeWith(Result.success(d3.f_2.l(future)))
                    } catch (e7: ExecutionException) {
                        val cause = e7.cause!!
                        continuation.resumeWith(Result.failure(cause))
                    }
                }
            }

            13 -> {
                (payload as l0.c_2).a = owner
            }

            14 -> {
                (payload as Application).unregisterActivityLifecycleCallbacks(owner as l0.c_2)
            }

            15 -> {
                val receiver = payload
                val token = owner

                // Uses the four-argument method l0.d_2.d when it is present and falls back to the
                // three-argument l0.d_2.e.
                try {
                    val method = l0.d_2.d
                    if (method != null) {
                        method.invoke(receiver, token, false, "AppCompat recreation")
                    } else {
                        l0.d_2.e.invoke(receiver, token, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with Unable to stop is
                    // rethrown. Any other RuntimeException, subclasses included, is dropped
                    // silently, and only throwables that are not RuntimeExceptions are logged.
                    if (e.javaClass == RuntimeException::class.java && e.message != null && e.message!!.startsWith(
                            "Unable to stop"
                        )
                    ) {
                        throw e
                    }
                } catch (t: Throwable) {
                    Log.e(
                        "ActivityRecreator", "Exception while invoking performStopActivity", t
                    )
                }
            }

            16 -> {
                // Nothing happens when the payload's b is null; otherwise j gets the owner as a
                // Typeface.
                val callback = (payload as D4.c_2).b as o0.b_2?
                if (callback != null) {
                    callback.j(owner as Typeface)
                }
            }

            17 -> {
                (payload as u0.e_2<Any?>).accept(owner)
            }

            18 -> {
                val task = owner as u1.a_2
                val data = payload

                // The loader gets onCancelled if flag c is set and onLoadComplete otherwise, and
                // the task is marked FINISHED only after that dispatch returns.
                if (task.c.get()) {
                    task.u.dispatchOnCancelled(task, data)
                } else {
                    task.u.dispatchOnLoadComplete(task, data)
                }

                task.b = ModernAsyncTask.Status.FINISHED
            }

            else -> {
                // Kind 19 arrives here. While the drag helper's g() returns true, this runnable
                // reposts itself for the view's next animation frame, and a null helper or a false
                // g() ends the loop.
                val dragHelper: D0.e_2? = (owner as SwipeDismissBehavior<*>).a
                if (dragHelper != null && dragHelper.g()) {
                    val weakHashMap = U_2.a
                    (payload as View).postOnAnimation(this)
                }
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            0 -> {
                // For kind 0, builds an AccountCache named after this class and links a new r_2
                // holder carrying the owner callback after helper.tertiary, which then points at
                // the holder; the result is that helper's string.
                val helper = AccountCache(
                    TaskRunner::class.java.simpleName, 10
                )
                val holder = d3.r_2(10)
                (helper.tertiary as d3.r_2).g = holder
                helper.tertiary = holder
                holder.c = owner as y1.l_2
                return helper.toString()
            }
        }

        return super.toString()
    }
}
