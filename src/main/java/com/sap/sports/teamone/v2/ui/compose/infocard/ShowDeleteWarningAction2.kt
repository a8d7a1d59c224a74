package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2

/**
 * Same effect as ShowDeleteWarningAction: sets the confirmation flag to true.
 */
internal class ShowDeleteWarningAction2(
    private val showDeleteWarning: Y_2
) : () -> Unit {
    public override fun invoke() {
        showDeleteWarning.value = true
    }
}
