/*
 * Stores the arguments of one DetailsCard call, including buttonBoxElevation, and calls
 * DetailsCard again with them and the given holder. Changed is ORed with 1 before c_2.W (2 becomes
 * 3), and the incoming Int is not read.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer

/**
 * Recomposer that replays [DetailsCard].
 */
class DetailsCardRecomposer(
    private val buttonBoxElevation: Float,
    private val buttonBox: Function2<Composer, Int, Unit>,
    private val content: Function2<Composer, Int, Unit>,
    private val changed: Int,
    private val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        DetailsCard(
            this.buttonBoxElevation,
            this.buttonBox,
            this.content,
            holder,
            androidx.compose.runtime.c_2.W(this.changed or 1),
            this.defaults
        )
    }
}
