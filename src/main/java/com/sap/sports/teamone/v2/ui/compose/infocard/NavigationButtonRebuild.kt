/*
 * Replay holder for NavigationButton: it keeps the icon resource, click handler and changed flags,
 * and reruns the call with bit 0 of those flags forced on, ignoring the changed argument it
 * receives.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.i_2
import androidx.compose.runtime.c_2

internal class NavigationButtonRebuild(
    private val iconResId: Int,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
) : (i_2, Int) -> Unit {
    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        NavigationButton(
            iconResId = iconResId,
            onClick = onClick,
            composer = composer,
            changedFlags = c_2.W(changedFlags or 0b1)
        )
    }
}
