/*
 * Turns an address into card text by delegating to Address.format.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.Address

internal object AddressCardFormatter :
    (Address) -> String {
    override fun invoke(address: Address): String {
        return address.format()
    }
}
