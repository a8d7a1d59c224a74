/*
 * Wraps a SynchronizeCalendarRow, built from the same textColor, active and onClick, in an f_2.d
 * call. That call gets a 12f rounded-corner shape from ShapeSizes, the groupedBackground color
 * resource and a 2f value. The row is turned into content by b_2.b with a fixed key.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.b_2

import colors.ColorResources

import com.sap.sports.teamone.R

import shapes.ShapeSizes

internal class SynchronizeCalendarControlContent(
    private val textColor: Long,
    private val active: Boolean,
    private val onClick: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // As in the other content classes, flags masked with 0xb equal to 2 plus x() returning
        // true make the body run only L().
        if ((flags and 0xb) == 2) {
            val composerImpl = composer as ComposerImpl
            if (composerImpl.x()) {
                composerImpl.L()
                return
            }
        }
        androidx.compose.material.f_2.d(
            null,
            ShapeSizes.roundedCorners(12f),
            ColorResources.colorResource(composer, R.color.groupedBackground),
            null,
            2f,
            b_2.b(
                837776326,
                SynchronizeCalendarRow(
                    textColor,
                    active,
                    onClick
                ),
                composer
            ),
            composer,
            1769472,
            25
        )
    }
}
