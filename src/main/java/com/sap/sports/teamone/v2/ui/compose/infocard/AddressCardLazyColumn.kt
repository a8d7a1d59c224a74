/*
 * Adds the rows of the expanded address list to the lazy list scope: one entry per address in
 * listItems, with AddressCardItemKey supplying each row's content type and AddressCardItemContent,
 * wrapped in a_2 under a fixed key, drawing each row.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sap.sports.teamone.v2.person.Address

/** Fills the expanded address list with one row per address. */
internal class AddressCardLazyColumn(
    private val listItems: SnapshotStateList<Address>,
    private val formatAddress: (Address) -> String,
    private val onLineClick: (Address) -> Unit,
) : (LazyListScope) -> Unit {

    /**
     * The row count is read from listItems when this runs, and that list is handed to both key and
     * content.
     */
    override fun invoke(
        lazyColumnScope: LazyListScope,
    ) {
        (lazyColumnScope as androidx.compose.foundation.lazy.g_2)
            .o(
                listItems.size,
                null,
                AddressCardItemKey(listItems),
                androidx.compose.runtime.internal.a_2(
                    -1091073711,
                    AddressCardItemContent(listItems, formatAddress, listItems, onLineClick),
                    true
                ),
            )
    }
}
