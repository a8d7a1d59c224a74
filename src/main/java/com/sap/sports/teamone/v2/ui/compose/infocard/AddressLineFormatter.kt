/*
 * Gives the display text of one address line by calling Address.format.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.Address

internal object AddressLineFormatter : (Address) -> String {
    override fun invoke(address: Address): String {
        return address.format()
    }
}
