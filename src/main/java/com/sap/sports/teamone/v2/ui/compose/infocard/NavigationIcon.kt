/*
 * Row-scoped composable lambda that draws the given icon resource tinted with the primary color.
 * It loads the painter and color through the resource helpers, wraps the color in a filter, and
 * passes both to d_2.c; the row scope argument is unused.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.graphics.PorterDuffColorFilter
import android.os.Build
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.E_2
import androidx.compose.ui.graphics.n_2
import androidx.compose.ui.graphics.o_2
import colors.ColorResources
import com.sap.sports.teamone.R
import painters.PainterResources

internal class NavigationIcon(
    private val iconResId: Int,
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
                val painter = PainterResources.painterResource(iconResId, composer, 0)
                val color = ColorResources.colorResource(composer, R.color.colorPrimary)
                // The filter's platform part depends on API level: from 29 it comes from o_2.a.a,
                // and earlier a PorterDuffColorFilter is built from the converted color and mode.
                d_2.c(
                    painter,
                    "",
                    null,
                    null,
                    null,
                    0.0f,
                    n_2(
                        color,
                        0b101,
                        if (Build.VERSION.SDK_INT >= 29) o_2.a.a(color, 0b101)
                        else PorterDuffColorFilter(E_2.A(color), E_2.C(0b101))
                    ),
                    composer,
                    56,
                    0b111100
                )
            }
        }
    }
}
