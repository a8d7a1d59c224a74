/*
 * Another String callback that discards its argument and does nothing else.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

internal object NoOpStringClickB : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
