/*
 * Builds one account entry from fields fixed at construction whenever it is invoked with a
 * composer and a changed bitmask. Unless the skip test passes, invoke walks a fixed nesting of up
 * to six nodes: an outer node, a box holding accountLogo, AccountBadge and the optional offline
 * and attention pieces, a node with four r0_2.b calls for the account, person, server and user
 * names, a check box or a 28f placeholder chosen by checked, and a details box only when
 * displayDotMenu is true. Each node is opened by one repeated sequence of composer calls and
 * closed by m.p(true), and each optional piece sits in its own m.Q(key)/m.p(false) pair.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import android.graphics.PorterDuffColorFilter
import android.os.Build
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.o_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.a_2
import androidx.compose.ui.graphics.E_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.j_2
import androidx.compose.ui.k_2

/**
 * Takes the shape (i_2, Int) -> Unit so an instance can be passed where a function of that shape
 * is expected; each of the thirteen fields is read once per non-skipped invoke.
 */
internal class AccountItemContent(
    private val checked: Boolean,
    private val displayDotMenu: Boolean,
    private val badgeCounter: Int,
    private val offline: Boolean,
    private val attention: Boolean,
    private val accountLogo: H_2,
    private val accountName: String,
    private val textColor: Long,
    private val personName: String,
    private val serverName: String,
    private val subColor: Long,
    private val userName: String,
    private val onDetailsClick: () -> Unit
) : (i_2, Int) -> Unit {

    /**
     * The skip test keeps bits 0, 1 and 3 of changed (mask 11) and asks for exactly bit 1: changed
     * = 2 or 6 gives 2 and skips when x() on the composer is true, while changed = 1 or 3 gives 1
     * or 3 and always runs the body.
     */
    override fun invoke(composer: i_2, changed: Int) {
        // Skips the content when the composer reports nothing has changed
        val content = if ((changed and 11) == 2 && (composer as m_2).x()) {
            // On a skipped pass only composer.L() runs, so none of the m.Q, m.U or m.p calls below
            // run and their pairing is untouched.
            composer.L()
            return
        } else {
            composer
        }

        val rowModifier = h.m(k_2.a, 4f, 16f)
        val item = checked
        val showDetails = displayDotMenu
        val badge = badgeCounter
        val showOffline = offline
        val showAttention = attention
        val logo = accountLogo
        val accountNameText = accountName
        val currentTextColor = textColor
        val personText = personName
        val serverText = serverName
        val secondaryColor = subColor
        val userText = userName
        val detailsAction = onDetailsClick

        val surface = a_2.z

        val rowPolicy = S_2.a(g_2.a, surface, content, 48)

        val m = content as m_2
        // Every node below repeats this order: read m.P and m.m(), build a value with j_2.c, call
        // m.U(), then m.l(applyNode) when m.O is true or m.d0() otherwise, then c_2.R with
        // rowBlock and densityBlock, K.a_2.w only when m.O is true or m.G() differs from the m.P
        // read first, and last c_2.R with g_2.c.
        val composition = m.P
        val currentComposition = m.m()
        val rowComposable = j_2.c(content, rowModifier)
        val applyNode = androidx.compose.ui.node.g_2.b
        // Each m.U() is matched by exactly one later m.p(true) on every path, the one marked by an
        // end comment; adding or removing a node means changing both.
        m.U()
        if (m.O) {
            m.l(applyNode)
        } else {
            m.d0()
        }
        val rowBlock = androidx.compose.ui.node.g_2.e
        c_2.R(rowBlock, content, rowPolicy)
        val densityBlock = androidx.compose.ui.node.g_2.d
        c_2.R(densityBlock, content, currentComposition)
        if (m.O || m.G() != composition) {
            K.a_2.w(composition, m, composition, androidx.compose.ui.node.g_2.f)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, content, rowComposable)
        val boxComposed = k_2.a
        val boxMeasure = l_2.e(a_2.a, false)
        val inner = m.P
        val innerComposition = m.m()
        val boxContent = j_2.c(content, boxComposed)
        m.U()
        if (m.O) {
            m.l(applyNode)
        } else {
            m.d0()
        }
        c_2.R(rowBlock, content, boxMeasure)
        c_2.R(densityBlock, content, innerComposition)
        if (m.O || m.G() != inner) {
            K.a_2.w(inner, m, inner, androidx.compose.ui.node.g_2.f)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, content, boxContent)
        // spacedBy is used only by the offline and attention pieces, which come after the inner
        // accountLogo node is closed.
        val spacedBy = o_2.b
        val columnModifier = h.l(boxComposed, 5f)
        val columnMeasure = l_2.e(a_2.a, false)
        val columnComposition = m.P
        val columnCurrentComposition = m.m()
        val columnContent = j_2.c(content, columnModifier)
        m.U()
        if (m.O) {
            m.l(applyNode)
        } else {
            m.d0()
        }
        c_2.R(rowBlock, content, columnMeasure)
        c_2.R(densityBlock, content, columnCurrentComposition)
        if (m.O || m.G() != columnComposition) {
            K.a_2.w(columnComposition, m, columnComposition, androidx.compose.ui.node.g_2.f)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, content, columnContent)
        val logoModifier = W.g(k_2.a, 40f)
        val logoClip = u.e_2.a
        d_2.d(
            logo,
            "",
            androidx.compose.ui.draw.a_2.b(logoModifier, logoClip),
            null,
            content,
            56,
            248
        )
        // Box end
        m.p(true)
        // AccountBadge runs after the inner node's m.p(true) but before the enclosing box's
        // m.p(true), so it sits in the box, not the inner node; badgeCounter is passed unchanged.
        AccountBadge(badge, content, 0)
        // m.Q and its matching m.p(false) run whether or not the flag is set, so the call sequence
        // around each optional piece is the same for both values; the offline and attention pairs
        // use different keys.
        m.Q(538975448)
        if (showOffline) {
            d_2.c(
                g4.b_2.J(2131231198, content, 6),
                "",
                spacedBy.b(W.g(k_2.a, 20f), a_2.x),
                null,
                null,
                0.0f,
                null,
                content,
                56,
                120
            )
        }
        m.p(false)
        m.Q(-787161436)
        if (showAttention) {
            d_2.c(
                g4.b_2.J(2131230875, content, 6),
                "",
                spacedBy.b(W.g(k_2.a, 18f), a_2.c),
                null,
                null,
                0.0f,
                null,
                content,
                56,
                120
            )
        }
        m.p(false)
        // Box end
        m.p(true)
        val rowFillModifier = k_2.a
        val rowContentModifier = U_2.a(rowFillModifier, 10.0f)
        val section = r_2.a(g_2.c, a_2.B, content, 0)
        val sectionComposition = m.P
        val sectionCurrentComposition = m.m()
        val sectionContent = j_2.c(content, rowContentModifier)
        m.U()
        if (m.O) {
            m.l(applyNode)
        } else {
            m.d0()
        }
        c_2.R(rowBlock, content, section)
        c_2.R(densityBlock, content, sectionCurrentComposition)
        if (m.O || m.G() != sectionComposition) {
            K.a_2.w(sectionComposition, m, sectionComposition, androidx.compose.ui.node.g_2.f)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, content, sectionContent)
        // All four r0_2.b calls pass the same modifier values, f_2(5), the 2 and the trailing 48,
        // 3072 and 56824, and differ only in text, colour and style: account and person names use
        // textColor with style field i, server and user names use subColor with field j, so
        // changing one call alone makes that line unlike its pair.
        val nameModifier = h.p(rowFillModifier, 5f, 0.0f, 5f, 0.0f, 10)
        val fontFamily = t0_2.b
        // The value read through t0_2.b must be an s0, or the cast throws ClassCastException; it
        // is read again before each of the four calls.
        val theme = m.k(fontFamily)
        val itemTextStyle = (theme as s0).i
        val itemColor = currentTextColor
        r0_2.b(
            accountNameText,
            nameModifier,
            itemColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            androidx.compose.ui.text.style.f_2(5),
            0L,
            0,
            false,
            2,
            0,
            null,
            itemTextStyle,
            content,
            48,
            3072,
            56824
        )
        val personNameModifier = h.p(rowFillModifier, 5f, 0.0f, 5f, 0.0f, 10)
        val personTextStyle = m.k(fontFamily)
        val personItemStyle = (personTextStyle as s0).i
        r0_2.b(
            personText,
            personNameModifier,
            itemColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            androidx.compose.ui.text.style.f_2(5),
            0L,
            0,
            false,
            2,
            0,
            null,
            personItemStyle,
            content,
            48,
            3072,
            56824
        )
        val serverModifier = h.p(rowFillModifier, 5f, 0.0f, 5f, 0.0f, 10)
        val serverTextStyle = m.k(fontFamily)
        val serverItemStyle = (serverTextStyle as s0).j
        val subtitleColor = secondaryColor
        r0_2.b(
            serverText,
            serverModifier,
            subtitleColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            androidx.compose.ui.text.style.f_2(5),
            0L,
            0,
            false,
            2,
            0,
            null,
            serverItemStyle,
            content,
            48,
            3072,
            56824
        )
        val userModifier = h.p(rowFillModifier, 5f, 0.0f, 5f, 0.0f, 10)
        val userTextStyle = m.k(fontFamily)
        val userItemStyle = (userTextStyle as s0).j
        r0_2.b(
            userText,
            userModifier,
            subtitleColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            androidx.compose.ui.text.style.f_2(5),
            0L,
            0,
            false,
            2,
            0,
            null,
            userItemStyle,
            content,
            48,
            3072,
            56824
        )
        // Column end
        m.p(true)
        val rightRowModifier = k_2.a
        // checked selects one of two groups with different keys, a box with the d_2.c call or an
        // l_2.a call built from 28f; both end in m.p(false), so the details group that follows
        // opens at the same depth either way.
        if (item) {
            m.Q(-787160248)
            val tintedModifier = h.p(rightRowModifier, 10f, 0.0f, 0f, 0.0f, 10)
            val tintedMeasure = l_2.e(a_2.a, false)
            val tintedComposition = m.P
            val tintedCurrentComposition = m.m()
            val tintedContent = j_2.c(content, tintedModifier)
            m.U()
            if (m.O) {
                m.l(applyNode)
            } else {
                m.d0()
            }
            c_2.R(rowBlock, content, tintedMeasure)
            c_2.R(densityBlock, content, tintedCurrentComposition)
            if (m.O || m.G() != tintedComposition) {
                K.a_2.w(tintedComposition, m, tintedComposition, androidx.compose.ui.node.g_2.f)
            }
            c_2.R(androidx.compose.ui.node.g_2.c, content, tintedContent)
            val checkIcon = g4.b_2.J(2131230920, content, 6)
            val iconColor = d3.f_2.f(content, 2131099713)
            val colorFilter = androidx.compose.ui.graphics.n_2(
                iconColor,
                5,
                if (Build.VERSION.SDK_INT >= 29) {
                    androidx.compose.ui.graphics.o_2.a.a(iconColor, 5)
                } else {
                    PorterDuffColorFilter(
                        E_2.A(iconColor),
                        E_2.C(5)
                    )
                }
            )
            val tintedModifierImage = androidx.compose.ui.draw.a_2.b(rightRowModifier, u.e_2.a)
            val strokeModifier = W.g(tintedModifierImage, 18f)
            val strokeColor = d3.f_2.f(content, 2131099720)
            val halfWidth = E_2.a
            val borderModifier = d_2.e(strokeModifier, strokeColor, halfWidth)
            d_2.c(
                checkIcon,
                "",
                borderModifier,
                null,
                null,
                0.0f,
                colorFilter,
                content,
                56,
                56
            )
            // Box end
            m.p(true)
            // Closing runs in reverse of opening: the box's m.p(true) comes before this group's
            // m.p(false), since m.Q was called before m.U.
            m.p(false)
        } else {
            m.Q(-787159804)
            val spacerSize = W.j(rightRowModifier, 28f)
            l_2.a(spacerSize, content, 6)
            m.p(false)
        }

        // This group opens and closes for both values of showDetails; only the box inside it
        // depends on the flag.
        m.Q(-1955283822)
        if (showDetails) {
            val detailsModifier = h.p(rightRowModifier, 2f, 0.0f, 5f, 0.0f, 10)
            val detailsMeasure = l_2.e(a_2.a, false)
            val detailsComposition = m.P
            val detailsCurrentComposition = m.m()
            val detailsContent = j_2.c(content, detailsModifier)
            m.U()
            if (m.O) {
                m.l(applyNode)
            } else {
                m.d0()
            }
            c_2.R(rowBlock, content, detailsMeasure)
            c_2.R(densityBlock, content, detailsCurrentComposition)
            if (m.O || m.G() != detailsComposition) {
                K.a_2.w(detailsComposition, m, detailsComposition, androidx.compose.ui.node.g_2.f)
            }
            c_2.R(androidx.compose.ui.node.g_2.c, content, detailsContent)
            val buttonModifier = W.g(rightRowModifier, 24f)
            // Remembered click action for the details button
            m.Q(538977556)
            // A new AccountItemDetailsAction is built and stored with m.a0 only when
            // m.f(detailsAction) is true or m.G() returns androidx.compose.runtime.h.a; otherwise
            // the object stored on an earlier pass is reused. Example: a first pass finds h.a and
            // stores a new action, and a later pass where m.f is false gets that same instance
            // back.
            val changedDetails = m.f(detailsAction)
            val state = m.G()
            val nextState = if (changedDetails || state === androidx.compose.runtime.h.a) {
                AccountItemDetailsAction(detailsAction).also(m::a0)
            } else {
                state
            }
            val onDetailsLambda = nextState as () -> Unit
            m.p(false)
            // The kept AccountItemDetailsAction, not detailsAction itself, is passed, so this
            // argument stays the same instance across passes until the stored one is replaced.
            androidx.compose.material.U_2.a(
                onDetailsLambda,
                buttonModifier,
                false,
                null,
                AccountItemComposables.accountItemLambda,
                content,
                24576,
                12
            )
            m.p(true)
        }
        m.p(false)
        // Row end
        m.p(true)
    }
}
