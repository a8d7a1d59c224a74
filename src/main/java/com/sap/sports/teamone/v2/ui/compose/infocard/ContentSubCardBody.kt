/*
 * Emits a column whose first child is a title row and whose remaining output comes from the
 * content lambda. The row shows the title text. Only while withExpandableDelegate.value is true,
 * the row also holds a box with a material element that receives a ContentSubCardToggleAction as
 * onClick and a ContentSubCardExpandIcon as inner content. Both the toggle and the icon are built
 * over the same expanded state, so the icon reads whatever value the toggle last wrote. Every node
 * is emitted with one fixed sequence of composer calls, and the opening and closing calls nest
 * like brackets.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.text.B_2
import com.sap.sports.teamone.R
import nodes.NodeUpdates
import resources.ComposeResources
import theme.ColorResources

/**
 * Composable that renders the body of the [ContentSubCard]: a title row, with an expand button
 * when [withExpandableDelegate] is set, followed by the [content].
 */
class ContentSubCardBody(
    private val content: Function2<Composer, Int, Unit>,
    private val title: String,
    private val withExpandableDelegate: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        // Early exit: this applies when i masked with 0xB equals 2 (i = 2 or i = 6, but not i = 3
        // or i = 10) and x() on the composer returns true. The body then calls L() and returns
        // without emitting any node.
        if ((i and 0xB) == 2) {
            val m = holder as m_2
            if (m.x()) {
                m.L()
                return
            }
        }
        // One modifier value, k_2.a, is shared by the column, the title text and the expand box.
        val modifier = k_2.a

        // Outer column holding the title row and the content
        val columnPolicy = r_2.a(androidx.compose.foundation.layout.g_2.c, androidx.compose.ui.a_2.B, holder, 0)
        val m = holder as m_2
        // Key hash and locals are captured before U() for this node. The row and the box each
        // capture their own rather than reusing the column's values.
        val columnKeyHash = m.P
        val columnLocals = m.m()
        val columnModifier = androidx.compose.ui.j_2.c(holder, modifier)
        val constructor = androidx.compose.ui.node.g_2.b
        // Sequence repeated for every node here: U(), then l(constructor) when O is true or d0()
        // otherwise. After that come setMeasurePolicy, setLocals, setKeyHash (only when O is true
        // or G() differs from the captured hash) and setModifier, in that order.
        m.U()
        if (m.O) {
            m.l(constructor)
        } else {
            m.d0()
        }
        val setMeasurePolicy = androidx.compose.ui.node.g_2.e
        androidx.compose.runtime.c_2.R(setMeasurePolicy, holder, columnPolicy)
        val setLocals = androidx.compose.ui.node.g_2.d
        androidx.compose.runtime.c_2.R(setLocals, holder, columnLocals)
        val setKeyHash = androidx.compose.ui.node.g_2.f
        if (m.O || m.G() != columnKeyHash) {
            NodeUpdates.setCompositeKeyHash(columnKeyHash, m, columnKeyHash, setKeyHash)
        }
        val setModifier = androidx.compose.ui.node.g_2.c
        androidx.compose.runtime.c_2.R(setModifier, holder, columnModifier)

        // Title row
        val centerVertically = androidx.compose.ui.a_2.z
        // The row modifier starts from W.a with 20f and InfoCardDimens.titleTopPadding. The latter
        // is the only shared dimension used in this row.
        val rowModifier = androidx.compose.foundation.layout.h.p(W.a, 20f, InfoCardDimens.titleTopPadding, 0.0f, 0.0f, 12)
        val rowPolicy = S_2.a(androidx.compose.foundation.layout.g_2.a, centerVertically, holder, 48)
        val rowKeyHash = m.P
        val rowLocals = m.m()
        val rowNodeModifier = androidx.compose.ui.j_2.c(holder, rowModifier)
        m.U()
        if (m.O) {
            m.l(constructor)
        } else {
            m.d0()
        }
        androidx.compose.runtime.c_2.R(setMeasurePolicy, holder, rowPolicy)
        androidx.compose.runtime.c_2.R(setLocals, holder, rowLocals)
        if (m.O || m.G() != rowKeyHash) {
            NodeUpdates.setCompositeKeyHash(rowKeyHash, m, rowKeyHash, setKeyHash)
        }
        androidx.compose.runtime.c_2.R(setModifier, holder, rowNodeModifier)
        val typography = t0_2.b
        val titleStyle = B_2.a((m.k(typography) as s0).h, ComposeResources.sp(16), null, null, 0L, 0L, null, null, 16777213)
        // Same color resource that ContentSubCardExpandIcon uses for its tint, so the title text
        // and the chevron are colored alike.
        val titleColor = ColorResources.colorResource(holder, R.color.gene_secondary_dark)
        r0_2.b(
            this.title, androidx.compose.foundation.layout.h.n(U_2.a(modifier, 1.0f), 0.0f, 6f, 1), titleColor, 0L,
            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, holder, 0, 0, 65528
        )

        // Expand button at the end of the title row
        m.Q(418220571)
        // Reading withExpandableDelegate.value here makes this body depend on that state. When it
        // is false, no box, toggle or icon is created.
        if (this.withExpandableDelegate.value) {
            val center = androidx.compose.ui.a_2.u
            // The box gets 52f and 36f through W.h, and its policy uses the value bound to center.
            val boxModifier = W.h(modifier, 52f, 36f)
            val boxPolicy = l_2.e(center, false)
            val boxKeyHash = m.P
            val boxLocals = m.m()
            val boxNodeModifier = androidx.compose.ui.j_2.c(holder, boxModifier)
            m.U()
            if (m.O) {
                m.l(constructor)
            } else {
                m.d0()
            }
            androidx.compose.runtime.c_2.R(setMeasurePolicy, holder, boxPolicy)
            androidx.compose.runtime.c_2.R(setLocals, holder, boxLocals)
            if (m.O || m.G() != boxKeyHash) {
                NodeUpdates.setCompositeKeyHash(boxKeyHash, m, boxKeyHash, setKeyHash)
            }
            androidx.compose.runtime.c_2.R(setModifier, holder, boxNodeModifier)
            // Pairs with the p(false) right after the toggle is obtained.
            m.Q(-1049954411)
            // Remembered toggle action, recreated when the expanded state changes
            val expandedChanged = m.f(this.expanded)
            // G() supplies the previously kept toggle. A new ContentSubCardToggleAction over
            // expanded is created and passed to a0 only when f(expanded) returns true or G()
            // returned h.a. Otherwise the kept instance is reused.
            var toggle = m.G()
            if (expandedChanged || toggle === androidx.compose.runtime.h.a) {
                toggle = ContentSubCardToggleAction(this.expanded)
                m.a0(toggle)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = toggle as Function0<Unit>
            m.p(false)
            // The inner content is a ContentSubCardExpandIcon over the same expanded state,
            // wrapped by b_2.b with key -1648153792 and holder. This lets the chevron follow the
            // value the toggle flips.
            androidx.compose.material.U_2.a(
                onClick, W.c, false, null,
                androidx.compose.runtime.internal.b_2.b(-1648153792, ContentSubCardExpandIcon(this.expanded), holder),
                holder, 24624, 12
            )
            // Pairs with the box's U().
            m.p(true)
        }
        // This p(false) matches Q(418220571), and the p(true) after it matches the row's U().
        // Content emitted below therefore lands after the row, inside the column.
        m.p(false)
        m.p(true)

        // Called with 0 as its Int argument, after the title row is finished and before the column
        // is, making it follow the row inside the column.
        this.content.invoke(holder, 0)
        // Pairs with the column's U().
        m.p(true)
    }
}
