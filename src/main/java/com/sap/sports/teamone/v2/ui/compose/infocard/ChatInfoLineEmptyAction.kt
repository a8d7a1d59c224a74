/*
 * No-op click handler object; invoking it changes nothing and returns.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object ChatInfoLineEmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing ...
    }
}
