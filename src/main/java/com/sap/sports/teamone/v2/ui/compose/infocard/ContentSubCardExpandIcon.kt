/*
 * Draws the chevron for the expand button. It picks ic_arrow_forward_down while expanded.value is
 * true and ic_arrow_forward_right while it is false. Both branches run inside a Q call with its
 * own key and share one p(false). The chosen painter is then drawn with a tint filter built from
 * the gene_secondary_dark color and the constant 5, choosing the filter type by SDK level.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.graphics.PorterDuffColorFilter
import android.os.Build
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.E_2
import androidx.compose.ui.graphics.n_2
import androidx.compose.ui.graphics.o_2
import androidx.compose.ui.graphics.painter.b_2
import com.sap.sports.teamone.R
import resources.ComposeResources
import theme.ColorResources

/**
 * Composable that draws the expand / collapse chevron icon — used as the content of the
 * expand button in [ContentSubCardBody].
 */
class ContentSubCardExpandIcon(private val expanded: MutableState<Boolean>) : Function2<Composer, Int, Unit> {
    override fun invoke(
        holder: Composer,
        i: Int
    ) {
        // Same early exit as the card bodies: i masked with 0xB equal to 2 and x() returning true
        // lead to L() and a return, so nothing is drawn.
        if ((i and 0xB) == 2) {
            val m = holder as m_2
            if (m.x()) {
                m.L()
                return
            }
        }

        val m: m_2
        val painter: b_2
        // Each branch uses its own Q key (-1562578853 versus -1562578800), so the two painter
        // loads stay apart. The single p(false) below pairs with whichever branch ran.
        if (this.expanded.value) {
            m = holder as m_2
            m.Q(-1562578853)
            painter = ComposeResources.painterResource(R.drawable.ic_arrow_forward_down, m, 6)
        } else {
            m = holder as m_2
            m.Q(-1562578800)
            painter = ComposeResources.painterResource(R.drawable.ic_arrow_forward_right, m, 6)
        }
        m.p(false)

        // Same resource as the title text color in ContentSubCardBody.
        val tint = ColorResources.colorResource(holder, R.color.gene_secondary_dark)
        // Tint filter: blend mode filter on API 29+, PorterDuff filter below
        androidx.compose.foundation.d_2.c(
            painter, "", null, null, null, 0.0f,
            n_2(
                tint, 5,
                if (Build.VERSION.SDK_INT >= 29) o_2.a.a(tint, 5) else PorterDuffColorFilter(E_2.A(tint), E_2.C(5))
            ),
            holder, 56, 60
        )
    }

}
