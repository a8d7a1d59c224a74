/*
 * Singleton () -> Unit callback; invoking it has no effect at all.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
