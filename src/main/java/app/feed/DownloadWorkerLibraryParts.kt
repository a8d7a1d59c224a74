/*
 * One Runnable class with two modes fixed by the constructor: kind 2 passes a stored
 * Lifecycle.Event to the stored registry's e once, and kind 1 reads the enter transition callback
 * of one of two stored sides. The same three fields carry different objects per kind, so run casts
 * them back according to kind.
 */
package app.feed

import androidx.collection.f_2
import androidx.fragment.app.z0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.v_2

// Library code that R8 merged into app.feed.DownloadWorker, moved here unchanged: kind 1 is the
// androidx.fragment transition runnable that reads a fragment's enter transition callback (with
// SpecialEffectsController.Operation and ArrayMap), kind 2 is androidx.lifecycle
// ServiceLifecycleDispatcher.DispatchRunnable (LifecycleRegistry.handleLifecycleEvent).
class DownloadWorkerLibraryParts : Runnable {

    private var kind: Int = 0
    private var target: Any? = null
    private var argument: Any? = null
    /**
     * For kind 1 this is the pop flag; for kind 2 it records that the event was already
     * dispatched.
     */
    private var running: Boolean = false

    constructor(registry: v_2, event: Lifecycle.Event) {
        kind = 2
        target = registry
        argument = event
    }

    /**
     * sharedElements is accepted but never stored.
     */
    constructor(
        incoming: z0_2?,
        outgoing: z0_2?,
        isPop: Boolean,
        sharedElements: f_2<*, *>?,
    ) {
        kind = 1
        target = incoming
        argument = outgoing
        running = isPop
    }

    override fun run() {
        when (kind) {

            1 -> {
                val incoming = target as z0_2?
                val outgoing = argument as z0_2?
                if (running) {
                    // Popping reads the outgoing side, otherwise the incoming one; a null on the
                    // chosen side throws at the !!.
                    outgoing!!.c.getEnterTransitionCallback()
                } else {
                    incoming!!.c.getEnterTransitionCallback()
                }
            }

            else -> {
                // The event is dispatched at most once per instance.
                if (!running) {
                    (target as v_2).e(argument as Lifecycle.Event)
                    // The flag is set after the call, so if e throws it stays false and a later
                    // run tries again.
                    running = true
                }
            }
        }
    }
}
