/*
 * Adapter used as the full screen button area's content. After the early-exit check on i masked
 * with 0xB and x(), it calls buttonBox with 0 as the Int argument.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.m_2

class DetailsCardFullScreenButtonBox(private val buttonBox: Function2<Composer, Int, Unit>) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        if ((i and 0xB) == 2) {
            val m = holder as m_2
            if (m.x()) {
                m.L()
                return
            }
        }
        this.buttonBox.invoke(holder, 0)
    }
}
