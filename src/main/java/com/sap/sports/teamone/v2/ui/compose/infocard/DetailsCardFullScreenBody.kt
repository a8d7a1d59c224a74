/*
 * Emits an outer node, built with the alignment bound to topCenter, that holds two children. The
 * first is a content box given the FillElement from W.b, which hosts the content lambda. The
 * second is a button area built with 54f, the gene_surface color and a fixed 0.0f elevation, whose
 * inner content is buttonBox wrapped in a DetailsCardFullScreenButtonBox. The composer call
 * sequence matches DetailsCardBody, but there is no weight and the color resource differs.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import com.sap.sports.teamone.R
import nodes.NodeUpdates
import theme.ColorResources

/**
 * The main body content of the [DetailsCardFullScreen]: an outer box holding a full size content
 * box and the button box.
 */
class DetailsCardFullScreenBody(
    private val content: Function2<Composer, Int, Unit>,
    private val buttonBox: Function2<Composer, Int, Unit>
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        // Early exit when i masked with 0xB is 2 and x() returns true; nothing is emitted.
        if ((i and 0xB) == 2) {
            val m = holder as m_2
            if (m.x()) {
                m.L()
                return
            }
        }

        // The main body
        val topCenter = androidx.compose.ui.a_2.w
        val modifier = k_2.a
        // The outer policy uses the value bound to topCenter with false, while the content box
        // below uses a_2.a.
        val outerPolicy = l_2.e(topCenter, false)
        val m = holder as m_2
        val outerKeyHash = m.P
        val outerLocals = m.m()
        val outerModifier = androidx.compose.ui.j_2.c(holder, modifier)
        val constructor = androidx.compose.ui.node.g_2.b
        m.U()
        if (m.O) {
            m.l(constructor)
        } else {
            m.d0()
        }
        val setMeasurePolicy = androidx.compose.ui.node.g_2.e
        androidx.compose.runtime.c_2.R(setMeasurePolicy, holder, outerPolicy)
        val setLocals = androidx.compose.ui.node.g_2.d
        androidx.compose.runtime.c_2.R(setLocals, holder, outerLocals)
        val setKeyHash = androidx.compose.ui.node.g_2.f
        if (m.O || m.G() != outerKeyHash) {
            NodeUpdates.setCompositeKeyHash(outerKeyHash, m, outerKeyHash, setKeyHash)
        }
        val setModifier = androidx.compose.ui.node.g_2.c
        androidx.compose.runtime.c_2.R(setModifier, holder, outerModifier)

        // Detail content
        val fill: FillElement = W.b
        val contentPolicy = l_2.e(androidx.compose.ui.a_2.a, false)
        val contentKeyHash = m.P
        val contentLocals = m.m()
        // The content box's modifier is the FillElement from W.b, not the shared k_2.a value.
        val contentModifier = androidx.compose.ui.j_2.c(holder, fill)
        m.U()
        if (m.O) {
            m.l(constructor)
        } else {
            m.d0()
        }
        androidx.compose.runtime.c_2.R(setMeasurePolicy, holder, contentPolicy)
        androidx.compose.runtime.c_2.R(setLocals, holder, contentLocals)
        if (m.O || m.G() != contentKeyHash) {
            NodeUpdates.setCompositeKeyHash(contentKeyHash, m, contentKeyHash, setKeyHash)
        }
        androidx.compose.runtime.c_2.R(setModifier, holder, contentModifier)
        // The content lambda receives 0 and is emitted inside the content box. The following
        // p(true) pairs with that box's U().
        this.content.invoke(holder, 0)
        m.p(true)

        // Bottom button area
        val backgroundColor = ColorResources.colorResource(holder, R.color.gene_surface)
        // Elevation is fixed at 0.0f, where DetailsCardBody passes buttonBoxElevation. The key
        // 1377848236 and the last argument 58 also differ from that body's -867654561 and 26.
        androidx.compose.material.f_2.m(
            W.c(modifier, 54f).h(W.a), null, backgroundColor, 0L, null, 0.0f,
            androidx.compose.runtime.internal.b_2.b(1377848236, DetailsCardFullScreenButtonBox(this.buttonBox), holder),
            holder, 1572870, 58
        )
        // Pairs with the outer node's U().
        m.p(true)
    }

}
