/*
 * A second no-argument callback that ignores each call and returns Unit.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object NoOpActionB : () -> Unit {
    override operator fun invoke() = Unit
}
