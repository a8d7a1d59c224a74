/*
 * Composes the row at a given index of the expanded address list, taking the address from items
 * and drawing it with AddressLine, which gets formatAddress, the divider flag and onLineClick.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.m_2
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sap.sports.teamone.v2.person.Address

/** Draws one address row of the expanded list; all rows but the last get a divider. */
internal class AddressCardItemContent(
    private val items: List<Address>,
    private val formatAddress: (Address) -> String,
    private val listItems: SnapshotStateList<Address>,
    private val onLineClick: (Address) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Only when changed leaves the 0x6 bits unset is 4 or 2 added from f(itemScope); the next
        // step adds 32 or 16 from d(index) the same way.
        var dirty = if ((changed and 0x6) == 0) {
            (if ((composer as m_2).f(itemScope)) 4 else 2) or changed
        } else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if ((composer as m_2).d(index)) 32 else 16)
        }
        // Skipping is possible only when the masked bits equal 146, e.g. dirty = 2 + 16 + 128.
        if ((dirty and 0x93) == 146) {
            val skippingComposer = composer as m_2
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        // AddressCardLazyColumn passes the same list as items and listItems and sets the row count
        // to its size, so index fits both.
        val address = items[index]
        val composerImpl = composer as m_2
        composerImpl.Q(451144593)
        AddressLine(
            address,
            null,
            0,
            formatAddress,
            index < listItems.size - 1,
            onLineClick,
            composerImpl,
            8,
            6,
        )
        composerImpl.p(false)
    }
}
