/*
 * Row-scoped composable lambda that draws a button's inside: an optional icon followed by the text
 * label, laid out in a row. It creates or reuses the row's layout node, writes its measure policy,
 * locals and modifier into it, emits the children, and ends with p(true) after the earlier U().
 */
package com.sap.sports.teamone.v2.ui.compose.reusable

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.material.V_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.text.font.x_2
import logging.ErrorLogger
import painters.PainterResources

internal class ButtonContent(
    private val iconId: Int?,
    private val text: String,
) : (U_2, i_2, Int) -> Unit {
    override fun invoke(
        rowScope: U_2,
        composer: i_2,
        changed: Int
    ) {
        when {
            // Drawing is replaced by L() only when bit 4 alone of bits 0, 4 and 6 of changed is
            // set and x() is true.
            changed.and(0b1010001) == 0b10000 && (composer as m_2).x() -> {
                (composer as m_2).L()
            }
            else -> {
                // Row layout node: items spaced by 10, vertically centered
                val arrangement = androidx.compose.foundation.layout.g_2.g(10)
                val alignment = androidx.compose.ui.a_2.z
                val icon = iconId
                val modifierCompanion = k_2.a
                val measurePolicy = S_2.a(arrangement, alignment, composer, 54)
                val impl = composer as m_2
                val keyHash = impl.P
                val locals = impl.m()
                val rowModifier = androidx.compose.ui.j_2.c(composer, modifierCompanion)
                val nodeFactory = androidx.compose.ui.node.g_2.b
                val applier = impl.a
                impl.U()
                // When O is true, a new node comes from the factory through l(); otherwise d0()
                // runs instead.
                if (impl.O) {
                    impl.l(nodeFactory)
                } else {
                    impl.d0()
                }
                c_2.R(androidx.compose.ui.node.g_2.e, composer, measurePolicy)
                c_2.R(androidx.compose.ui.node.g_2.d, composer, locals)
                val setKeyHash = androidx.compose.ui.node.g_2.f
                // keyHash was read before U(), so this update through ErrorLogger runs only when O
                // is true or G() no longer matches it.
                if (impl.O || impl.G() != keyHash) {
                    ErrorLogger.updateCompositeKeyHash(keyHash, impl, keyHash, setKeyHash)
                }
                c_2.R(androidx.compose.ui.node.g_2.c, composer, rowModifier)
                // Q and p(false) bracket the optional icon; a null iconId emits nothing between
                // them.
                impl.Q(1455880388)
                icon?.let {
                    val iconModifier = W.g(modifierCompanion, 18)
                    V_2.a(PainterResources.painterResource(it, composer, 0), "", iconModifier, 0L, composer, 440, 8)
                }
                impl.p(false)
                val fontWeight = x_2.B
                val typography = t0_2.b
                // The label takes weight x_2.B and the style held in field i of the s0 value that
                // the composer returns for t0_2.b.
                r0_2.b(
                    text, null, 0L, 0L, null, fontWeight, null, 0L, null, null, 0L, 2, false, 1, 0, null,
                    (impl.k(typography) as s0).i, composer,
                    196608, 3120, 55262
                )
                impl.p(true)
            }
        }
    }
}
