/*
 * Emits one full-width row holding a text label and a control that shows active. The label text is
 * a string resource read through the Context found in the composer. The label style comes from the
 * s0 value found there. The control's change handler is cached in slot storage and calls onClick
 * whatever Boolean it receives, so the shown state changes only when the caller passes a new
 * active.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import android.content.Context

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.h
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.c_2
import androidx.compose.ui.k_2
import androidx.compose.ui.platform.H_2

import colors.ColorResources

import outline.ComposeOutline

internal class SynchronizeCalendarRow(
    private val textColor: Long,
    private val active: Boolean,
    private val onClick: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Same skip check as the other content classes: with the masked flags equal to 2 and x()
        // true, only L() runs.
        if ((flags and 0xb) == 2) {
            val skippingComposer = composer as ComposerImpl
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        val modifier = k_2.a
        val fillWidth = W.a
        // horizontalPadding (10f) is used for the row and again for the label, so changing it
        // shifts both spacings together.
        val horizontalPadding = 10f
        val rowModifier = h.m(fillWidth, horizontalPadding, 8f)
        val arrangement = g_2.e
        val verticalAlignment = androidx.compose.ui.a_2.z
        val rowPolicy = S_2.a(arrangement, verticalAlignment, composer, 54)
        val composerImpl = composer as ComposerImpl

        // Row: emits a layout node with its measure policy, locals and modifier
        val keyHash = composerImpl.P
        val locals = composerImpl.m()
        val materialized = androidx.compose.ui.j_2.c(composer, rowModifier)
        val nodeFactory = androidx.compose.ui.node.g_2.b
        composerImpl.U()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.d0()
        }
        c_2.R(androidx.compose.ui.node.g_2.e, composer, rowPolicy)
        c_2.R(androidx.compose.ui.node.g_2.d, composer, locals)
        val setKeyHash = androidx.compose.ui.node.g_2.f
        if (composerImpl.O || composerImpl.G() != keyHash) {
            ComposeOutline.updateKeyHash(keyHash, composerImpl, keyHash, setKeyHash)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, composer, materialized)
        // The cast to Context throws if the value read with H_2.b is not a Context.
        val label = (composerImpl.k(H_2.b) as Context).getString(2131951643)
        val labelModifier = h.p(U_2.a(modifier, 1.0f), 0f, 0f, horizontalPadding, 0f, 11)
        val typographyLocal = t0_2.b
        // The label style is field i of the s0 value read with t0_2.b, and the cast throws if that
        // value is of another type.
        val labelStyle = (composerImpl.k(typographyLocal) as s0).i
        r0_2.b(
            label, labelModifier, textColor, 0L, null, null, null, 0L, null,
            androidx.compose.ui.text.style.f_2(5), 0L, 2, false, 1, 0, null, labelStyle, composer, 0, 3120, 54776
        )

        // Remembered change handler, recreated when the action changes
        composerImpl.Q(991416853)
        val actionChanged = composerImpl.f(onClick)
        var onCheckedChange = composerImpl.G()
        // h.a in the slot means no handler was stored yet, so the first pass always creates one.
        // Later passes reuse it unless f reports a changed onClick.
        if (actionChanged || onCheckedChange == androidx.compose.runtime.h.a) {
            // The new checked value is dropped, and onClick is called with no argument.
            onCheckedChange = { _: Boolean -> onClick() }
            composerImpl.a0(onCheckedChange)
        }
        composerImpl.p(false)
        // active is passed straight through, so the shown state always comes from the caller.
        androidx.compose.material.p0_2.a(
            active, onCheckedChange as (Boolean) -> Unit, null, false, null,
            androidx.compose.material.f_2.u(ColorResources.colorResource(composer, 2131100539), composer, 1015),
            composer, 0, 28
        )
        // Closes the row opened by U() above, after both the label and the control were emitted.
        composerImpl.p(true)
    }
}
