/*
 * Re-runs LogoCard with the stored text, logo, sizes and chevronAction. It ignores the incoming
 * flags and passes the stored changed value with bit 1 set, run through c_2.W.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.graphics.H_2

internal class LogoCardRecompose(
    private val text: String,
    private val logo: H_2,
    private val height: Float,
    private val logoSize: Float,
    private val cornerSize: Float,
    private val chevronAction: () -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        LogoCard(
            text,
            logo,
            height,
            logoSize,
            cornerSize,
            chevronAction,
            composer,
            c_2.W(changed or 1)
        )
    }
}
