/*
 * Forwards each call straight to the stored onDetailsClick and does nothing else.
 */
package com.sap.sports.teamone.v2.ui.compose.account

internal class AccountItemDetailsAction(private val onDetailsClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDetailsClick()
    }
}
