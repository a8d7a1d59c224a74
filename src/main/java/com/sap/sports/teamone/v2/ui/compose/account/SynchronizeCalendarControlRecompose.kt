/*
 * Re-runs SynchronizeCalendarControl with the stored active and onClick. It ignores the incoming
 * flags and passes the stored changed value ORed with 1 through c_2.W.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2

internal class SynchronizeCalendarControlRecompose(
    private val active: Boolean,
    private val onClick: () -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        SynchronizeCalendarControl(
            active,
            onClick,
            composer,
            c_2.W(changed or 1)
        )
    }
}
