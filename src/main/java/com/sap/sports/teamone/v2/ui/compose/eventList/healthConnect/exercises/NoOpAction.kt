package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

/**
 * No-operation action.
 */
internal object NoOpAction : () -> Unit {
    /**
     * A single shared instance that can fill any () -> Unit slot that must accept a callback but
     * should do nothing.
     */
    override fun invoke() {
        // Do nothing
    }
}
