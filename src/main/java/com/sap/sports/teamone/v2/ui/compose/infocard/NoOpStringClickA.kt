/*
 * String callback that drops its argument, so invoking it has no effect.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object NoOpStringClickA : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
