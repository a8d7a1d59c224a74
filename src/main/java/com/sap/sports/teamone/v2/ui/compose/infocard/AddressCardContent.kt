/*
 * Calls AddressCard again with the same captured color, expanded state, address list, formatter
 * and click callback, so the card can be redrawn on its own.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sap.sports.teamone.v2.person.Address

/** Recomposes [AddressCard] with the captured arguments. */
internal class AddressCardContent(
    private val backgroundColor: Long,
    private val expanded: Y_2<Boolean>,
    private val addressList: SnapshotStateList<Address>,
    private val formatAddress: (Address) -> String,
    private val onLineClick: (Address) -> Unit,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        // The incoming flags are not used; changed gets bit 1 set (8 becomes 9) before c_2.W, and
        // default passes unchanged.
        AddressCard(
            backgroundColor,
            expanded,
            addressList,
            formatAddress,
            onLineClick,
            composer,
            androidx.compose.runtime.c_2.W(changed or 1),
            default,
        )
    }
}
