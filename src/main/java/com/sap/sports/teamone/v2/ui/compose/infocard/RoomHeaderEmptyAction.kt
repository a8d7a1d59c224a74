/*
 * No-op callback object; calling it has no effect and returns.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object RoomHeaderEmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing ...
    }
}
