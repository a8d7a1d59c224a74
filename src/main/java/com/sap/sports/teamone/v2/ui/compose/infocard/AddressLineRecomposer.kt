/*
 * Calls AddressLine again with all eight captured values, icon name, text id and divider flag
 * included, so a single line can redraw without its parent. The flags argument is unused; changed
 * has bit 1 set, e.g. 8 becomes 9, before c_2.W.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer

import com.sap.sports.teamone.v2.person.Address

/** Recomposes [AddressLine] with the captured arguments. */
internal class AddressLineRecomposer(
    private val address: Address,
    private val iconName: String?,
    private val mainTextId: Int,
    private val formatAddress: (Address) -> String,
    private val withDivider: Boolean,
    private val onLineClick: (Address) -> Unit,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        AddressLine(
            address,
            iconName,
            mainTextId,
            formatAddress,
            withDivider,
            onLineClick,
            composer,
            androidx.compose.runtime.c_2.W(changed or 1),
            default,
        )
    }
}
