/*
 * Re-runs EventListFilterHeader with the captured title, clear-button flag and clear callback.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

internal class EventListFilterHeaderRecomposeLambda(
    private val title: String,
    private val showClearButton: Boolean,
    private val onClear: () -> Unit,
    private val changedBits: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The changed argument is ignored: the captured changedBits, with bit 1 added, goes
        // through c_2.W instead, so for example 4 becomes 5.
        EventListFilterHeader(
            title,
            showClearButton,
            onClear,
            composer,
            c_2.W(changedBits or 1),
        )
    }

}
