/*
 * Row content that shows the no-sessions string in orange. It reads the text from the Context held
 * under LocalContext, a value named borderStroke from field k of the Typography under t0_2.b, and
 * the color from ColorResources. It then passes all three to r0_2.b. Nothing in the body reads the
 * RowScope argument.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Typography
import androidx.compose.material.r0_2
import androidx.compose.material.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.platform.LocalContext

import colors.ColorResources

import com.sap.sports.teamone.R

import kotlin.jvm.internal.Lambda

internal object ExerciseNoSessionsButtonLabel : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // The body returns early after composer.L() only when p3 masked with 0x51 equals 16 and
        // composer.x() is true. For example, p3 = 16 qualifies, but p3 = 17 masks to 17 and does
        // not.
        if ((p3 and 0x51) == 16) {
            val composer = p2 as ComposerImpl
            if (composer.x()) {
                composer.L()
                return
            }
        }
        val composer = p2 as ComposerImpl
        val text = (composer.k(LocalContext) as Context).getString(R.string.health_connect_no_sessions)
        val borderStroke = (composer.k(t0_2.b) as Typography).k
        val color = ColorResources.colorResource(composer, R.color.orange)
        // Only text, color and borderStroke vary. The other positional arguments are fixed zeros,
        // nulls and false, and 65530 is the last Int.
        r0_2.b(text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, borderStroke, composer, 0, 0, 65530)
    }
}
