/*
 * Shared no-argument callback whose invoke does nothing and returns Unit.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object NoOpActionA : () -> Unit {
    override operator fun invoke() = Unit
}
