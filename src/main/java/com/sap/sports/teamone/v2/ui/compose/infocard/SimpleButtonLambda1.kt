/*
 * Draws one icon glyph: it looks up the character for iconRes, gets the sports font and a
 * typography value through the composer, and passes them to r0_2.b, or calls L() when the skip
 * test holds.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.U_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import app.util2.IconFactory
import com.sap.sports.teamone.v2.ui.compose.reusable.getSportsFont
import kotlin.jvm.internal.Lambda

internal class SimpleButtonLambda1(
    private val iconRes: String
) : Lambda<Unit>(3),
    (U_2, i_2, Int) -> Unit {

    override fun invoke(p1: U_2, p2: i_2, p3: Int) {
        var localComposer = p2
        // The test ANDs changed with 0x51, then XORs with 0x10, so only a result of exactly 0x10
        // can skip: 0x12 gives 0 and may skip, 0x11 gives 0x01 and always draws.
        var changed = p3

        // content is skipped only when nothing changed and the composer may skip
        if ((changed and 0x51 xor 0x10) != 0 || !(localComposer as m_2).x()) {
            // The glyph, font and typography are all read before r0_2.b runs, the last two through
            // the same composer.
            val text = IconFactory.getIconChar(iconRes)
            val font = getSportsFont(localComposer)
            // Either cast throws ClassCastException if the composer is not an m_2 or the result is
            // not an s0; only field e is used, as the seventeenth argument.
            val typography = (localComposer as m_2).k(t0_2.b) as s0

            // zero and null arguments are replaced by defaults according to the last mask
            r0_2.b(
                text,
                null,
                0L,
                0L,
                null,
                null,
                font,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                typography.e,
                localComposer,
                0,
                0,
                65470
            )
        } else {
            (localComposer as m_2).L()
        }
    }

}
