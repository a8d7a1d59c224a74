/*
 * Sets up tap detection on a pointer scope: a tap calls onClick, a long press calls
 * onDetailsClick, and double tap and press do nothing.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AccountItemPointerBlock(
    private val onDetailsClick: () -> Unit,
    private val onClick: () -> Unit
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerScope: PointerInputScope) {
        // Because onDoubleTap is not null, detectTapGestures waits for the double-tap timeout to
        // pass before it reports a single tap.
        pointerScope.detectTapGestures(
            onDoubleTap = AccountItemTapNoOp,
            onLongPress = AccountItemTapDetails(onDetailsClick),
            onPress = AccountItemSuspendTap(),
            onTap = AccountItemTapClick(onClick)
        )
    }
}
