/*
 * Runs as a disposable effect body. Each call registers a new observer, built from the State
 * holding the availability-check callback, on the owner's lifecycle.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.animation.core.N
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import observers.LifecycleObserverAdapter

/**
 * Registers a lifecycle observer for the availability check and returns the result that removes it again.
 */
private class HealthConnectIntegrationScreenEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val currentOnAvailabilityCheckDelegate: State<() -> Unit>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The State itself is passed rather than the callback read from it.
        val lifecycleEventObserver = LifecycleObserverAdapter(currentOnAvailabilityCheckDelegate, 1)
        lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
        // The result is built from both the owner and this same observer instance.
        return N(8, lifecycleOwner, lifecycleEventObserver)
    }
}
