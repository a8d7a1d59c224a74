/*
 * Builds the confirm-delete control: f_2.o receives buttonColors, DialogButtonLabels.deleteLabel
 * and a DeleteConfirmAction that hides the warning and then calls onDismiss and onDeleteClick. A
 * new action is built only when G() returns h.a or when f reports a change for either captured
 * callback.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.material.f_2
import androidx.compose.material.k_2
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.h
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2

internal class DeleteButtonContent(
    private val onDismiss: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val buttonColors: k_2,
    private val showDeleteWarning: Y_2
) : (i_2, Int) -> Unit {
    public override fun invoke(
        composer: i_2,
        flags: Int
    ) {
        if ((flags and 11) != 2 || !(composer as m_2).x()) {
            val currentComposer = composer as m_2
            currentComposer.Q(-1528370104)
            // The callback is recreated whenever one of the captured callbacks changes
            val callbacksChanged = currentComposer.f(onDismiss) or currentComposer.f(onDeleteClick)
            var rememberedValue: Any? = currentComposer.G()
            if (callbacksChanged || rememberedValue === h.a) {
                rememberedValue = DeleteConfirmAction(onDismiss, onDeleteClick, showDeleteWarning)
                currentComposer.a0(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onConfirmClick = rememberedValue as () -> Unit
            currentComposer.p(false)
            f_2.o(onConfirmClick, null, buttonColors, null, DialogButtonLabels.deleteLabel, currentComposer, 805306368, 382)
        } else {
            (composer as m_2).L()
        }
    }
}
