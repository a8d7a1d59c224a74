/*
 * Holds the same six GeneralInfoContent inputs and passes them back to GeneralInfoContent each
 * time it runs, with the received i_2 as composer.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import kotlin.jvm.internal.Lambda

internal class GeneralInfoContentLambda3(
    private val iconName: String,
    private val contentText: String,
    private val labelTextId: Int,
    private val labelText: String,
    private val changed: Int,
    private val defaultFlags: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        // defaultFlags goes through as stored, while changed gets bit 0 set first, so 8 becomes 9.
        GeneralInfoContent(
            iconName = iconName,
            contentText = contentText,
            labelTextId = labelTextId,
            labelText = labelText,
            composer = p1,
            changed = c_2.W(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
