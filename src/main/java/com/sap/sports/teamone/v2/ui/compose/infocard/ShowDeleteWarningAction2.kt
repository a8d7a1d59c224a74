/*
 * Raises the shared showDeleteWarning flag by storing true on each invoke.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState

internal class ShowDeleteWarningAction2(
    private val showDeleteWarning: MutableState<Boolean>
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = true
    }
}
