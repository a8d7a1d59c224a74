/*
 * Calls the stored onDetailsClick each time it is invoked and ignores the offset;
 * AccountItemPointerBlock uses it for long presses.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.ui.geometry.Offset

internal class AccountItemTapDetails(private val onDetailsClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) {
        onDetailsClick()
    }
}
