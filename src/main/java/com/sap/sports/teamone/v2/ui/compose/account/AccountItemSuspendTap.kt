/*
 * Supplies a press handler that returns at once, without waiting for release or cancellation, and
 * ignores both scope and position.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal class AccountItemSuspendTap : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(doubleTapState: PressGestureScope, position: Offset) {}
}
