/*
 * A single shared handler that accepts an offset and does nothing.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.ui.geometry.Offset

internal object AccountItemTapNoOp : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) {}
}
