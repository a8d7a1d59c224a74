package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.Address

/** Content type of each address row; all rows share the null type. */
internal class AddressCardItemKey(
    private val items: List<Address>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here; otherwise every row gets null.
        items[index]
        return null
    }
}
