/*
 * Renders one list item's content: a header string, a description string, a box holding a
 * drawable, and a formatted account line. All three texts go through r0_2.b with the full-width
 * modifier W.a. They use the two colour values from the constructor and styles read from the
 * typography local. The account line fills a string resource with accountName and userName through
 * the Android Context.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import android.content.Context
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.lazy.b_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.E0_2
import androidx.compose.runtime.i0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.layout.E_2
import androidx.compose.ui.n_2
import androidx.compose.ui.node.p0_2
import androidx.compose.ui.platform.H_2
import androidx.compose.ui.text.B_2
import androidx.compose.ui.text.font.x_2

internal class EventListNoSyncItemContent(
    private val headerTextColor: Long,
    private val textColor: Long,
    private val accountName: String,
    private val userName: String,
) : (b_2, i_2, Int) -> Unit {
    /**
     * 0x51 covers bits 0, 4 and 6 of changed, so the early return needs bit 4 set, bits 0 and 6
     * clear, and x() true; for example, changed = 16 qualifies.
     */
    override fun invoke(itemScope: b_2, composer: i_2, changed: Int) {
        // Skips when nothing changed since the last composition
        if ((changed and 0x51) == 16) {
            val skippingComposer = composer as m_2
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        val headerText = k5.a_2.x(composer, 2131951812)
        val typographyLocal: E0_2 = t0_2.b
        val composerImpl = composer as m_2
        // The header reads field e of the typography object, while the description and the account
        // line both read field i.
        val headerStyle: B_2 = (composerImpl.k(typographyLocal) as s0).e
        val headerFontWeight: x_2 = x_2.D
        val fillMaxWidth: FillElement = W.a
        // Only the header passes 36f and 24f to h.p and passes f_2(3) where the other two texts
        // pass null.
        r0_2.b(headerText, h.p(fillMaxWidth, 0.0f, 36f, 0.0f, 24f, 5), headerTextColor, 0L, null, headerFontWeight, null, 0L, null,
            androidx.compose.ui.text.style.f_2(3), 0L, 0, false, 0, 0, null, headerStyle, composer, 196656, 0, 64984)
        val descriptionText = k5.a_2.x(composer, 2131951810)
        val descriptionStyle: B_2 = (composerImpl.k(typographyLocal) as s0).i
        // The same value goes to h.p for both the description and the account text, so editing it
        // moves both.
        val bottomPadding = 12f
        r0_2.b(descriptionText, h.p(fillMaxWidth, 0.0f, 0.0f, 0.0f, bottomPadding, 7), textColor, 0L, null, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, descriptionStyle, composer, 48, 0, 65528)

        // Box node holding the calendar image
        val boxMeasurePolicy: E_2 = l_2.e(androidx.compose.ui.a_2.r, false)
        // The hash is captured before the node is opened and compared with G() below; the setter
        // runs only when O is true or the two differ.
        val compositeKeyHash = composerImpl.P
        val localMap: i0_2 = composerImpl.m()
        val boxModifier: n_2 = androidx.compose.ui.j_2.c(composer, fillMaxWidth)
        val nodeFactory = androidx.compose.ui.node.g_2.b
        val applier: p0_2 = composerImpl.a
        composerImpl.U()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.d0()
        }
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, composer, boxMeasurePolicy)
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, composer, localMap)
        val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
        if (composerImpl.O || composerImpl.G() != compositeKeyHash) {
            K.a_2.w(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, composer, boxModifier)
        d_2.c(g4.b_2.J(2131230974, composer, 6), "", null, null, null, 0.0f, null, composer, 56, 124)
        composerImpl.p(true)

        val formatArgs = arrayOf<Any>(accountName, userName)
        val configurationLocal: w_2 = H_2.a
        val resourcesComposer = composer as m_2
        resourcesComposer.k(configurationLocal)
        // getString(id, formatArgs) formats the resource with accountName first and userName
        // second, so the resource's placeholders must take them in that order.
        val accountText = (resourcesComposer.k(H_2.b) as Context).resources.getString(2131951811, *formatArgs)
        val accountStyle: B_2 = (resourcesComposer.k(typographyLocal) as s0).i
        r0_2.b(accountText, h.p(fillMaxWidth, 0.0f, 0.0f, 0.0f, bottomPadding, 7), textColor, 0L, null, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, accountStyle, composer, 48, 0, 65528)
    }
}
