/*
 * Builds the cancel control for the delete warning: f_2.o receives buttonColors,
 * DialogButtonLabels.cancelLabel and a HideDeleteWarningAction over showDeleteWarning as its click
 * callback, so invoking that callback only sets the flag back to false.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.material.f_2
import androidx.compose.material.k_2
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.h
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2

internal class CancelButtonContent(
    private val buttonColors: k_2,
    private val showDeleteWarning: Y_2
) : (i_2, Int) -> Unit {
    public override fun invoke(
        composer: i_2,
        flags: Int
    ) {
        // When flags and 11 equals 2, as with flags 2, the body runs only if x() returns false;
        // flags 3 masks to 3, so the body runs whatever x() returns.
        if ((flags and 11) != 2 || !(composer as m_2).x()) {
            val currentComposer = composer as m_2
            currentComposer.Q(-1528369837)
            var rememberedValue: Any? = currentComposer.G()
            if (rememberedValue === h.a) {
                rememberedValue = HideDeleteWarningAction(showDeleteWarning)
                currentComposer.a0(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onCancelClick = rememberedValue as () -> Unit
            currentComposer.p(false)
            f_2.o(onCancelClick, null, buttonColors, null, DialogButtonLabels.cancelLabel, currentComposer, 805306374, 382)
        } else {
            (composer as m_2).L()
        }
    }
}
