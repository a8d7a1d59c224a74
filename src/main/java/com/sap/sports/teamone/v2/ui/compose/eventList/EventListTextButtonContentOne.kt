/*
 * Draws a text button's label: the stored text in textColor, with the k field of the s0 value from
 * composer.k(t0_2.b) as the last styled argument. The RowScope receiver is not read.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl

internal class EventListTextButtonContentOne(private var text: String, private var textColor: Long) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(textButtonScope: RowScope, composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0x51 xor 0x10) != 0 || !(composer as ComposerImpl).x()) {
            // Only text and textColor come from this instance, and every other argument is fixed.
            r0_2.b(this.text, null, this.textColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, ((composer as ComposerImpl).k(t0_2.b) as s0).k, composer, 0, 0, 65530)
        } else {
            (composer as ComposerImpl).L()
        }
    }
}
