/*
 * Keeps the model and the four click callbacks so QuickButtonLine can run again with a new i_2;
 * this class invokes none of the callbacks itself.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import app.person.PersonDetailsViewModel
import kotlin.jvm.internal.Lambda

internal class QuickButtonLineLambda(
    private val model: PersonDetailsViewModel,
    private val onPhoneClick: (String) -> Unit,
    private val onChatClick: () -> Unit,
    private val onMailClick: (String) -> Unit,
    private val onAddressButtonClick: () -> Unit,
    private val changed: Int
) : Lambda<Unit>(2),
    (i_2, Int) -> Unit {

    override fun invoke(p1: i_2, p2: Int) {
        // changed is ORed with 1 before c_2.W, so 2 arrives as 3.
        QuickButtonLine(
            model = model,
            onPhoneClick = onPhoneClick,
            onChatClick = onChatClick,
            onMailClick = onMailClick,
            onAddressButtonClick = onAddressButtonClick,
            composer = p1,
            changed = c_2.W(changed or 1)
        )
    }
}
