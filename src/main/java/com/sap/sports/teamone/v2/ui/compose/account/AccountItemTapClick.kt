/*
 * Calls the stored onClick on each tap and ignores where the tap landed.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.ui.geometry.Offset

internal class AccountItemTapClick(private val onClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) {
        onClick()
    }
}
