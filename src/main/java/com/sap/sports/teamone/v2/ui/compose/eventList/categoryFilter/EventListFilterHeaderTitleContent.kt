/*
 * Draws the filter-list drawable as header content, tinted with the header text color given at
 * construction.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.material.V_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.sap.sports.teamone.R
import g4.b_2

internal class EventListFilterHeaderTitleContent(
    private val headerTextColor: Long
) : Function2<Composer, Int, Unit> {

    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // For example, changed = 2 leads to the x() check and, if it is true, to L() and an early
        // return; changed = 3 always draws.
        if ((changed and 0xb) == 2) {
            val composerImpl = composer as ComposerImpl
            if (composerImpl.x()) {
                composerImpl.L()
                return
            }
        }
        // The drawable is resolved through b_2.J before it goes to V_2.a along with
        // headerTextColor.
        val vectorResId = b_2.J(R.drawable.ic_baseline_filter_list_24, composer, 6)

        V_2.a(
            vectorResId,
            "",
            null,
            headerTextColor,
            composer,
            56, 4
        )
    }

}
