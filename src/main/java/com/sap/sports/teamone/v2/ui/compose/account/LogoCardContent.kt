/*
 * Emits a logo card's body as two sibling boxes through the Compose Composer: one holds the text,
 * the other a button built from LogoCardIcons.chevronButtonContent. Each box runs the same
 * sequence: U(), then l(nodeFactory) or d0(), then policy, locals, key hash and modifier writes,
 * and it is closed by p(true). The button's click handler is kept in the composer's slot storage.
 * It is replaced only when chevronAction changes or nothing is stored yet.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.l_2
import androidx.compose.material.U_2
import androidx.compose.material.r0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.c_2
import androidx.compose.ui.k_2
import androidx.compose.ui.text.style.f_2

import outline.ComposeOutline

internal class LogoCardContent(
    private val radius: Float,
    private val cardHeight: Float,
    private val text: String,
    private val textColor: Long,
    private val fontSize: Long,
    private val chevronAction: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Skipping is tried only when the flags masked with 0xb equal 2. If x() then returns true,
        // L() runs and nothing is emitted.
        if ((flags and 0xb) == 2) {
            val skippingComposer = composer as ComposerImpl
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        val textAlignment = androidx.compose.ui.a_2.r
        val modifier = k_2.a
        // The text box is offset by radius - 5, for example 15 when radius is 20.
        val paddedModifier = h.p(modifier, 0f, radius - 5, 0f, 0f, 13)
        val fillWidth = W.a
        // Its height is cardHeight - radius, so with cardHeight 80 and radius 20 the text box gets
        // 60, while the chevron box uses the full 80.
        val textBoxModifier = W.c(paddedModifier.h(fillWidth), cardHeight - radius)
        val textBoxPolicy = l_2.e(textAlignment, false)
        val composerImpl = composer as ComposerImpl

        // Text box: emits a layout node with its measure policy, locals and modifier
        val textBoxKeyHash = composerImpl.P
        val textBoxLocals = composerImpl.m()
        val textBoxMaterialized = androidx.compose.ui.j_2.c(composer, textBoxModifier)
        val nodeFactory = androidx.compose.ui.node.g_2.b
        composerImpl.U()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.d0()
        }
        val setPolicy = androidx.compose.ui.node.g_2.e
        c_2.R(setPolicy, composer, textBoxPolicy)
        val setLocals = androidx.compose.ui.node.g_2.d
        c_2.R(setLocals, composer, textBoxLocals)
        val setKeyHash = androidx.compose.ui.node.g_2.f
        // The key hash is written only when O is set or when G() returns a value different from P,
        // which was read before this box started.
        if (composerImpl.O || composerImpl.G() != textBoxKeyHash) {
            ComposeOutline.updateKeyHash(textBoxKeyHash, composerImpl, textBoxKeyHash, setKeyHash)
        }
        val setModifier = androidx.compose.ui.node.g_2.c
        c_2.R(setModifier, composer, textBoxMaterialized)
        r0_2.b(
            text, h.n(fillWidth, 40f, 0f, 2), textColor, fontSize, null, null, null, 0L, null, f_2(3), 0L, 2, false,
            2, 0, null, null, composer, 48, 3120, 120304
        )
        composerImpl.p(true)

        // Chevron box
        val chevronBoxModifier = h.p(W.c(modifier, cardHeight).h(fillWidth), 0f, 0f, 4f, 0f, 11)
        val chevronAlignment = androidx.compose.ui.a_2.u
        val chevronBoxPolicy = l_2.e(chevronAlignment, false)
        val chevronBoxKeyHash = composerImpl.P
        val chevronBoxLocals = composerImpl.m()
        val chevronBoxMaterialized = androidx.compose.ui.j_2.c(composer, chevronBoxModifier)
        composerImpl.U()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.d0()
        }
        c_2.R(setPolicy, composer, chevronBoxPolicy)
        c_2.R(setLocals, composer, chevronBoxLocals)
        if (composerImpl.O || composerImpl.G() != chevronBoxKeyHash) {
            ComposeOutline.updateKeyHash(chevronBoxKeyHash, composerImpl, chevronBoxKeyHash, setKeyHash)
        }
        c_2.R(setModifier, composer, chevronBoxMaterialized)
        val iconModifier = W.g(modifier, 35f)

        // Remembered click handler, recreated when the action changes
        composerImpl.Q(1709052098)
        val actionChanged = composerImpl.f(chevronAction)
        var onChevronClick = composerImpl.G()
        // h.a in the slot means nothing was stored yet, so the first pass always creates the
        // handler. Later passes reuse it unless f reports a changed chevronAction.
        if (actionChanged || onChevronClick == androidx.compose.runtime.h.a) {
            onChevronClick = { chevronAction() }
            composerImpl.a0(onChevronClick)
        }
        composerImpl.p(false)
        // The cast is needed because G() returns the stored slot value untyped.
        U_2.a(
            onChevronClick as () -> Unit, iconModifier, false, null, LogoCardIcons.chevronButtonContent, composer,
            24576, 12
        )
        // This p(true) closes the chevron box, just as the earlier p(true) closed the text box.
        composerImpl.p(true)
    }
}
