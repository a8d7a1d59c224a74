/*
 * Draws the body of an address card under the given composer, choosing its layout from expanded.
 * When expanded, it builds a lazy list of every address, sized by the address count and filled by
 * a cached AddressCardLazyColumn. Otherwise it draws one AddressLine for the first address, so the
 * list must hold at least one address while collapsed.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sap.sports.teamone.v2.person.Address

/** Shows every address when expanded, otherwise only the first one. */
internal class AddressCardBody(
    private val expanded: Y_2<Boolean>,
    private val listItems: SnapshotStateList<Address>,
    private val formatAddress: (Address) -> String,
    private val onLineClick: (Address) -> Unit,
) : (Composer, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The early return can only happen when changed masked with 0xb equals 2 (e.g. 2 or 6, not
        // 3) and the composer's x() also returns true.
        if ((changed and 0xb) == 2) {
            val skippingComposer = composer as m_2
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        if (expanded.value) {
            val composerImpl = composer as m_2
            composerImpl.Q(1950728064)
            val spaceBetween = androidx.compose.foundation.layout.g_2.g(8)
            // The first argument grows with the list size: three addresses give 768f.
            val modifier = h.p(
                W.d(listItems.size.toFloat() * 256),
                0.0f,
                0.0f,
                0.0f,
                Dimens.bottomPadding,
                7,
            ).h(W.a)
            composerImpl.Q(1950728311)
            // The column lambda is built again only when formatAddress or onLineClick is reported
            // as changed, or when the stored slot holds the sentinel; otherwise the stored
            // instance from G() is reused.
            val z = composerImpl.f(formatAddress) or composerImpl.f(onLineClick)
            var uB = composerImpl.G()
            if (z || uB === androidx.compose.runtime.h.a) {
                uB = AddressCardLazyColumn(listItems, formatAddress, onLineClick)
                composerImpl.a0(uB)
            }
            composerImpl.p(false)
            androidx.compose.foundation.lazy.a_2.a(
                modifier,
                null,
                null,
                false,
                spaceBetween,
                null,
                null,
                false,
                uB as (LazyListScope) -> Unit,
                composerImpl,
                12607488,
                110,
            )
            composerImpl.p(false)
            return
        }
        // The collapsed branch reads listItems[0], so an empty list throws here; the single line
        // is drawn without a divider.
        val composerImpl = composer as m_2
        composerImpl.Q(1950728553)
        AddressLine(
            listItems[0],
            null,
            0,
            formatAddress,
            false,
            onLineClick,
            composerImpl,
            24584,
            6,
        )
        composerImpl.p(false)
    }
}
