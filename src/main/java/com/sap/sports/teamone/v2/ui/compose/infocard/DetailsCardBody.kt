/*
 * Emits a column with two children. The first is a box weighted 1.0 that hosts the content lambda.
 * Below it is a button area built with 54f, the gene_background color and buttonBoxElevation,
 * whose inner content is the buttonBox lambda wrapped in a DetailsCardButtonBox. The content box
 * is finished before the button area is emitted, so the two are siblings in the column. Nodes
 * follow the same composer call sequence as the other card bodies.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import com.sap.sports.teamone.R
import nodes.NodeUpdates
import theme.ColorResources

/**
 * The main body content of the [DetailsCard]: a column with the weighted content box followed by
 * the button box.
 */
class DetailsCardBody(
    private val buttonBoxElevation: Float,
    private val content: Function2<Composer, Int, Unit>,
    private val buttonBox: Function2<Composer, Int, Unit>
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        // Early exit when i masked with 0xB is 2 (e.g. i = 6) and x() returns true; nothing is
        // emitted.
        if ((i and 0xB) == 2) {
            val m = holder as m_2
            if (m.x()) {
                m.L()
                return
            }
        }

        val modifier = k_2.a

        // Outer column: inner content and bottom button box
        val columnPolicy = r_2.a(androidx.compose.foundation.layout.g_2.c, androidx.compose.ui.a_2.B, holder, 0)
        val m = holder as m_2
        val columnKeyHash = m.P
        val columnLocals = m.m()
        val columnModifier = androidx.compose.ui.j_2.c(holder, modifier)
        val constructor = androidx.compose.ui.node.g_2.b
        // Column node: U(), then l(constructor) when O is true or d0() otherwise. Then the policy,
        // locals, key hash (only when O is true or G() differs) and modifier are applied, in that
        // order.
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

        // Content box taking the remaining height
        if (!(1.0f > 0.0)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        // Weight 1.0 with the fill flag set to false. This is the content box's only modifier; the
        // shared k_2.a is not used for it.
        val weight = LayoutWeightElement(1.0f, false)
        val boxPolicy = l_2.e(androidx.compose.ui.a_2.a, false)
        val boxKeyHash = m.P
        val boxLocals = m.m()
        val boxModifier = androidx.compose.ui.j_2.c(holder, weight)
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
        androidx.compose.runtime.c_2.R(setModifier, holder, boxModifier)
        // The content lambda receives 0 and is emitted inside the weighted box. The p(true) that
        // follows pairs with that box's U().
        this.content.invoke(holder, 0)
        m.p(true)

        // Bottom button box
        val backgroundColor = ColorResources.colorResource(holder, R.color.gene_background)
        // The elevation comes from buttonBoxElevation, whereas DetailsCardFullScreenBody fixes
        // 0.0f. b_2.b with key -867654561 wraps the DetailsCardButtonBox used as the area's
        // content.
        androidx.compose.material.f_2.m(
            W.c(modifier, 54f).h(W.a), null, backgroundColor, 0L, null, this.buttonBoxElevation,
            androidx.compose.runtime.internal.b_2.b(-867654561, DetailsCardButtonBox(this.buttonBox), holder),
            holder, 1572870, 26
        )
        // Pairs with the column's U(); the button area is the column's last child.
        m.p(true)
    }

}
