/*
 * Wraps a dismiss callback as a function object that forwards each call.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

/**
 * Wrapper for dismiss action.
 */
internal class DismissAction(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
