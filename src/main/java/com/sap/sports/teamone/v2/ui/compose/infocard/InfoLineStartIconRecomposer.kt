/*
 * Stores iconName, small and the flags of one InfoLineStartIcon call, then calls it again with the
 * given holder. Changed is ORed with 1 before c_2.W, so 8 becomes 9.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer

/**
 * Recomposer that replays [InfoLineStartIcon].
 */
class InfoLineStartIconRecomposer(
    private val iconName: String,
    private val small: Boolean,
    private val changed: Int,
    private val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        InfoLineStartIcon(
            this.iconName,
            this.small,
            holder,
            androidx.compose.runtime.c_2.W(this.changed or 1),
            this.defaults
        )
    }
}
