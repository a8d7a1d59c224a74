/*
 * Address callback that accepts an Address, ignores it and returns Unit.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.Address

internal object NoOpAddressClick : (Address) -> Unit {
    override fun invoke(it: Address) = Unit
}
