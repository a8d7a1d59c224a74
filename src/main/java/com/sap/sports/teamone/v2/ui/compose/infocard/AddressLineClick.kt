package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.Address

/** Passes the clicked address to the line click callback. */
internal class AddressLineClick(
    private val onLineClick: (Address) -> Unit,
    private val address: Address,
) : () -> Unit {

    /**
     * Each row captures its own address, so a click reports that row.
     */
    override fun invoke() {
        onLineClick.invoke(address)
    }
}
